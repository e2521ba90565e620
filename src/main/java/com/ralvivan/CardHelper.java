package com.ralvivan;

/**
 * Ethernet card steps used by NetworkConfigManager: reset, bring up, and the DHCP DNS slots.
 */
public final class CardHelper {
    private static volatile boolean busy;

    private CardHelper() {
    }

    /**
     * Takes eth0 down and up again; isBusy reports true meanwhile.
     */
    public static synchronized void resetCard() {
        busy = true;
        try {
            ShellExecutor.execute("busybox ifconfig eth0 down");
            ShellExecutor.execute("busybox ifconfig eth0 up");
        } finally {
            busy = false;
        }
    }

    public static boolean isBusy() {
        return busy;
    }

    /**
     * Brings eth0 up (true) or down (false).
     */
    public static void setFlag(boolean up) {
        ShellExecutor.execute("busybox ifconfig eth0 " + (up ? "up" : "down"));
    }

    public static void setPrimaryDns(String dns) {
        SystemProps.dhcp.eth0.setDns1(dns);
    }

    public static void setSecondaryDns(String dns) {
        SystemProps.dhcp.eth0.setDns2(dns);
    }
}
