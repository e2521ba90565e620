/*
 * Base for listeners that must be detached on the main thread. dispose sets a flag once, then runs
 * onDispose at once on the main thread or posts it there from any other thread.
 */
package com.ralvivan;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A view listener that stops listening when disposed of: onDispose runs once, on the main thread.
 */
public abstract class MainThreadDisposable implements Disposable {

    private final AtomicBoolean unsubscribed = new AtomicBoolean();

    @Override
    public final boolean isDisposed() {
        return unsubscribed.get();
    }

    @Override
    public final void dispose() {
        // compareAndSet lets only the first of any concurrent dispose calls through, so onDispose
        // runs at most once.
        if (unsubscribed.compareAndSet(false, true)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onDispose();
            } else {
                // From a background thread onDispose runs later, while isDisposed already returns
                // true.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onDispose();
                    }
                });
            }
        }
    }

    public abstract void onDispose();
}
