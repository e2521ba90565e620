package com.ralvivan;

/**
 * Base of the platform drivers. A driver overrides what its hardware offers; every other
 * operation keeps DevicePlatformStub's IllegalAccessError.
 */
public abstract class BaseController extends DevicePlatform.DevicePlatformStub {

    /**
     * One GPIO line, exposed by the kernel as a file.
     */
    public interface GpioPin {
        /**
         * What a function needs from a pin: l drives it high, o drives it low, x leaves it as it
         * is.
         */
        enum PinState {
            l, o, x;

            /**
             * Whether a pin at this level satisfies the state: x accepts either level.
             */
            public boolean matches(boolean high) {
                return this == x || (this == l) == high;
            }
        }

        void setValue(boolean value);

        String getIdentification();

        Boolean isEnabled();
    }

    /**
     * Device set-up and reset need no step unless the platform has one.
     */
    @Override
    public void initDevice() {
    }

    @Override
    public void resetDevice() {
    }

    /**
     * State code of the device; 0 unless the platform reports another.
     */
    @Override
    public int getDeviceState() {
        return 0;
    }

    /**
     * Whether the Ethernet card is powered: the kernel lists eth0 under /sys/class/net only while
     * it is.
     */
    @Override
    public boolean isEth0Powered() {
        return FileUtil.file("/sys/class/net/eth0").exists();
    }

    /**
     * Level of a pin node written "on"/"off" (or "1"/"0"); null when the node holds neither.
     */
    public static Boolean readPinState(String path) {
        final String value = FileUtil.readFile(path);
        if ("on".equalsIgnoreCase(value) || "1".equals(value)) {
            return Boolean.TRUE;
        }
        if ("off".equalsIgnoreCase(value) || "0".equals(value)) {
            return Boolean.FALSE;
        }
        return null;
    }
}
