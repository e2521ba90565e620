/*
 * Line settings here only go into a table kept for each descriptor and never reach the file, so
 * speed and framing do not change the bytes passed.
 */
package com.ralvivan.support.util;

import com.ralvivan.SerialPortOpener;
import com.ralvivan.SerialPortOpener.PortOptions.DataBits;
import com.ralvivan.SerialPortOpener.PortOptions.Parity;
import com.ralvivan.SerialPortOpener.PortOptions.StopBits;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the serial port library and its native side (no UART on this machine): a port is
 * the file at its path under FileUtil.root, opened for reading and writing (a pty whose other end a device stand-in
 * holds, see com.ralvivan.standin.PtyDevice). Descriptors are numbered in a table here; the
 * exclusive lock, termios settings and select work on that table, readiness being the bytes the
 * descriptor has available.
 */
public class SerialPort {

    public static FileDescriptor open(String path, int baudRate, int flags, DataBits dataBits, StopBits stopBits,
                                      Parity parity) throws IOException {
        return SerialPortOpener.openWithOptions(path, baudRate, flags, dataBits, parity, stopBits);
    }

    public static FileDescriptor d(String path, int baudRate, int flags) throws IOException {
        return SerialPortOpener.open(path, baudRate, flags);
    }

    public static void close(FileDescriptor fd) {
        SerialPortOpener.close(fd);
    }

    public static void a(FileDescriptor fd) {
        close(fd);
    }

    /**
     * Waits up to timeoutMs for the descriptor to hold bytes to read.
     */
    public static Selection.Status select(FileDescriptor fd, long timeoutMs) {
        FileDescriptor[] ready = pollReadable((int) timeoutMs, fd);
        if (ready == null) return Selection.Status.Failed;
        return ready.length > 0 ? Selection.Status.Succeed : Selection.Status.Timeout;
    }

    /**
     * @return the readable descriptors, an empty array on time-out, null on failure
     */
    public static FileDescriptor[] pollReadable(int timeoutMs, FileDescriptor... fds) {
        long end = System.currentTimeMillis() + Math.max(0, timeoutMs);
        while (true) {
            List<FileDescriptor> ready = new ArrayList<>();
            for (FileDescriptor fd : fds) {
                int n = NativeFunctions.available(fd);
                if (n < 0) return null;
                if (n > 0) ready.add(fd);
            }
            if (!ready.isEmpty() || System.currentTimeMillis() >= end) {
                return ready.toArray(new FileDescriptor[0]);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return new FileDescriptor[0];
            }
        }
    }

    public static class Config {
        private final String portName;
        private final int baudRate;
        private final int openFlags;
        private final DataBits dataBits;
        private final StopBits stopBits;
        private final Parity parity;

        public Config(String portName, int baudRate, int openFlags, DataBits dataBits, StopBits stopBits, Parity parity) {
            this.portName = portName;
            this.baudRate = baudRate;
            this.openFlags = openFlags;
            this.dataBits = dataBits;
            this.stopBits = stopBits;
            this.parity = parity;
        }

        public String getPortName() { return portName; }
        public int getBaudRate() { return baudRate; }
        public int getOpenFlags() { return openFlags; }
        public DataBits getDataBits() { return dataBits; }
        public StopBits getStopBits() { return stopBits; }
        public Parity getParity() { return parity; }
    }

    public abstract static class Selection {
        public enum Status {
            Succeed, Timeout, Failed
        }

        public abstract FileDescriptor[] getExceptFds();

        public abstract FileDescriptor[] getReadFds();

        public abstract FileDescriptor[] getWriteFds();

        public abstract Status getStatus();

        public abstract boolean hasExceptFds();

        public abstract boolean hasReadFds();

        public abstract boolean hasWriteFds();
    }

    public static final class NativeFunctions {
        public static final class Constants {
            public static final int TCSANOW = 0;
        }

        public static final class V0 {
            /** termios */
            public static final class b {
                public int i, o, c, l;
                public int ispeed, ospeed;
            }
        }

        private static final int EBADF = 9, ENOENT = 2, EWOULDBLOCK = 11, EINVAL = 22;
        private static final int[] SPEEDS = {50, 75, 110, 134, 150, 200, 300, 600, 1200, 1800, 2400, 4800, 9600,
                19200, 38400, 57600, 115200, 230400, 460800, 500000, 576000, 921600, 1000000, 1152000, 1500000,
                2000000, 2500000, 3000000, 3500000, 4000000};

        private static final Map<Integer, RandomAccessFile> files = new HashMap<>();
        private static final Map<Integer, String> paths = new HashMap<>();
        private static final Map<Integer, V0.b> settings = new HashMap<>();
        private static final Set<String> locked = new HashSet<>();
        private static final Map<Integer, String> lockedBy = new HashMap<>();
        private static int nextFd = 100;
        /**
         * All threads share one errno, unlike POSIX, where errno is per thread, so another
         * thread's failure can overwrite it before it is read.
         */
        private static volatile int errno;

        public static int x(int baudRate) {
            for (int s : SPEEDS) if (s == baudRate) return baudRate;
            return -1;
        }

        /**
         * The flags are ignored, and mode "rw" creates a missing file, where open without O_CREAT
         * fails with ENOENT; numbers start at 100 and are never reused.
         */
        public static synchronized int n(String path, int flags) {
            try {
                RandomAccessFile f = new RandomAccessFile(com.ralvivan.FileUtil.file(path), "rw");
                int fd = nextFd++;
                files.put(fd, f);
                paths.put(fd, path);
                return fd;
            } catch (IOException e) {
                errno = ENOENT;
                return -1;
            }
        }

        public static int g() {
            return errno;
        }

        public static int lastErrno() {
            return errno;
        }

        /** flock */
        public static synchronized int j(int fd, int operation) {
            String path = paths.get(fd);
            if (path == null) { errno = EBADF; return -1; }
            if (locked.contains(path) && !path.equals(lockedBy.get(fd))) { errno = EWOULDBLOCK; return -1; }
            locked.add(path);
            lockedBy.put(fd, path);
            return 0;
        }

        /** close */
        public static synchronized int f(int fd) {
            RandomAccessFile file = files.remove(fd);
            paths.remove(fd);
            settings.remove(fd);
            String path = lockedBy.remove(fd);
            if (path != null) locked.remove(path);
            if (file == null) { errno = EBADF; return -1; }
            try {
                file.close();
            } catch (IOException ignored) {
            }
            return 0;
        }

        /** tcgetattr */
        public static synchronized int t(int fd, V0.b termios) {
            if (!files.containsKey(fd)) { errno = EBADF; return -1; }
            V0.b cur = settings.get(fd);
            if (cur != null) {
                termios.i = cur.i; termios.o = cur.o; termios.c = cur.c; termios.l = cur.l;
                termios.ispeed = cur.ispeed; termios.ospeed = cur.ospeed;
            }
            return 0;
        }

        /** cfmakeraw */
        public static void c(V0.b termios) {
            termios.i = 0;
            termios.o = 0;
            termios.l = 0;
            termios.c = (termios.c & ~0000060) | 0000060 | 0000200;
        }

        public static void d(V0.b termios, int speed) {
            termios.ispeed = speed;
        }

        public static void e(V0.b termios, int speed) {
            termios.ospeed = speed;
        }

        /** tcflush: drops the bytes waiting to be read (queue 0 or 2) */
        public static synchronized int s(int fd, int queue) {
            RandomAccessFile file = files.get(fd);
            if (file == null) { errno = EBADF; return -1; }
            if (queue == 0 || queue == 2) {
                try {
                    FileInputStream in = new FileInputStream(file.getFD());
                    int n;
                    while ((n = in.available()) > 0) in.skip(n);
                } catch (IOException ignored) {
                }
            }
            return 0;
        }

        /** tcsetattr */
        public static synchronized int u(int fd, int action, V0.b termios) {
            if (!files.containsKey(fd)) { errno = EBADF; return -1; }
            if (x(termios.ospeed) == -1) { errno = EINVAL; return -1; }
            settings.put(fd, termios);
            return 0;
        }

        public static synchronized FileDescriptor w(int fd) {
            RandomAccessFile file = files.get(fd);
            try {
                return file == null ? null : file.getFD();
            } catch (IOException e) {
                return null;
            }
        }

        public static synchronized int z(FileDescriptor fd) {
            for (Map.Entry<Integer, RandomAccessFile> e : files.entrySet()) {
                try {
                    if (e.getValue().getFD() == fd) return e.getKey();
                } catch (IOException ignored) {
                }
            }
            return -1;
        }

        static int available(FileDescriptor fd) {
            if (fd == null || !fd.valid()) { errno = EBADF; return -1; }
            try {
                return new FileInputStream(fd).available();
            } catch (IOException e) {
                errno = EBADF;
                return -1;
            }
        }

        /** select over the numbered descriptors; ready[0..2] get the ready ones */
        public static int p(int[] r, int[] w, int[] e, long seconds, long micros, int[][] ready) {
            long end = System.currentTimeMillis() + seconds * 1000 + micros / 1000;
            while (true) {
                List<Integer> rr = new ArrayList<>();
                if (r != null) {
                    for (int fd : r) {
                        FileDescriptor d = w(fd);
                        int n = available(d);
                        if (n < 0) return -1;
                        if (n > 0) rr.add(fd);
                    }
                }
                int[] writable = w == null ? new int[0] : w;
                if (!rr.isEmpty() || writable.length > 0 || System.currentTimeMillis() >= end) {
                    ready[0] = rr.stream().mapToInt(Integer::intValue).toArray();
                    ready[1] = writable.clone();
                    ready[2] = new int[0];
                    return rr.size() + writable.length;
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    return -1;
                }
            }
        }
    }
}
