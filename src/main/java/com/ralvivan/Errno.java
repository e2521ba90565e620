package com.ralvivan;

/**
 * Names of the error numbers the serial port's native calls leave.
 */
public class Errno {
    public enum Code {
        UNKNOWN(-1), EPERM(1), ENOENT(2), EINTR(4), EIO(5), ENXIO(6), EBADF(9), EAGAIN(11), EACCES(13),
        EBUSY(16), ENODEV(19), EINVAL(22), ENOTTY(25);

        public final int value;

        Code(int value) {
            this.value = value;
        }

        public static Code of(int value) {
            for (Code c : values()) {
                if (c.value == value) return c;
            }
            return UNKNOWN;
        }
    }
}
