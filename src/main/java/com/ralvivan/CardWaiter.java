/*
 * Polls DeviceController.isSupported every pollMs until it reports true or timeoutMs has passed on
 * the elapsed-realtime clock, returning Success or Error_Timeout. An interrupt during the sleep
 * ends the wait with InterruptedException.
 */
package com.ralvivan;

import android.os.SystemClock;

/**
 * Waits for the Ethernet card to report power after it was started.
 */
public final class CardWaiter {
    public static long timeoutMs = 10000;
    public static long pollMs = 500;

    private CardWaiter() {
    }

    public static NetworkConfigManager.CardResult await() throws InterruptedException, NetCardException {
        final long end = SystemClock.elapsedRealtime() + timeoutMs;
        while (true) {
            if (DeviceController.getInstance().isSupported()) {
                return NetworkConfigManager.CardResult.Success;
            }
            if (SystemClock.elapsedRealtime() >= end) {
                return NetworkConfigManager.CardResult.Error_Timeout;
            }
            Thread.sleep(pollMs);
        }
    }
}
