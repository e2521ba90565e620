/*
 * Throws IllegalStateException when called on the thread that owns the main Looper, so blocking
 * waits fail at once there. Any other thread passes, including one with no Looper, for which
 * myLooper is null.
 */
package com.ralvivan;

import android.os.Looper;

/**
 * Refuses blocking waits on the main thread.
 */
public final class BlockingHelper {

    private BlockingHelper() {
        throw new IllegalStateException("No instances!");
    }

    public static void verifyNonBlocking() {
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Attempt to block on a Scheduler main-thread that doesn't support blocking operators as they may lead to deadlock");
        }
    }

    public static void checkNotMainThread() {
        verifyNonBlocking();
    }
}
