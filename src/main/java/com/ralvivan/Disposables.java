/*
 * Static factories for Disposables: a no-op one, the shared EmptyDisposable.INSTANCE, and one that
 * runs a Runnable on its first dispose.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Factories of plain Disposables.
 */
public final class Disposables {

    private Disposables() {
        throw new IllegalStateException("No instances!");
    }

    /** A fresh Disposable that only records that it was disposed. */
    public static Disposable empty() {
        // Each call makes a new object with its own disposed state, unlike disposed(), which
        // always returns the same instance.
        return fromRunnable(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static Disposable disposed() {
        return EmptyDisposable.INSTANCE;
    }

    /** Runs the runnable on the first dispose. */
    public static Disposable fromRunnable(Runnable run) {
        ObjectHelper.requireNonNull(run, "run is null");
        // getAndSet(null) hands the Runnable to only one dispose call, even across threads. The
        // emptied reference is what isDisposed reports as disposed.
        final AtomicReference<Runnable> ref = new AtomicReference<Runnable>(run);
        return new Disposable() {
            @Override
            public void dispose() {
                Runnable r = ref.getAndSet(null);
                if (r != null) {
                    r.run();
                }
            }

            @Override
            public boolean isDisposed() {
                return ref.get() == null;
            }
        };
    }
}
