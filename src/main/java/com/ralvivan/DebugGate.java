package com.ralvivan;

/**
 * The switch for the SDK's log output: LogUtil writes nothing while it is off.
 */
public class DebugGate {

    public static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
