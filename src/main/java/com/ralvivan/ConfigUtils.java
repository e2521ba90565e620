package com.ralvivan;

/**
 * Settings of the ONU configuration: whether the optical port is mapped to a LAN when a register
 * is prepared. Off unless the host sets it.
 */
public final class ConfigUtils {
    public static volatile boolean enabled;

    private ConfigUtils() {
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
