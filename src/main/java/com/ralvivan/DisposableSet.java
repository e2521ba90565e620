/*
 * Collects Disposables in a HashSet created on first add and guarded by the object's monitor, then
 * disposes of all of them in one dispose call. The volatile disposed flag lets add and dispose
 * skip the lock once disposal has happened. After that point add disposes of its argument at once,
 * and remove and delete return false.
 */
package com.ralvivan;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds Disposables and disposes of all of them at once; one added after that is disposed at once.
 */
public final class DisposableSet implements Disposable {

    Set<Disposable> resources;

    volatile boolean disposed;

    public boolean add(Disposable d) {
        ObjectHelper.requireNonNull(d, "d is null");
        // The flag is read outside the lock to skip it when already disposed. It is read again
        // inside because dispose may set it in between.
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    if (resources == null) {
                        resources = new HashSet<Disposable>();
                    }
                    resources.add(d);
                    return true;
                }
            }
        }
        // Reached only when the set is disposed, so the newcomer is disposed rather than kept.
        d.dispose();
        return false;
    }

    /** Removes d and disposes of it. */
    public boolean remove(Disposable d) {
        ObjectHelper.requireNonNull(d, "d is null");
        synchronized (this) {
            if (disposed || resources == null || !resources.remove(d)) {
                return false;
            }
        }
        // d is disposed after the lock is released, so its dispose code does not run while holding
        // the monitor.
        d.dispose();
        return true;
    }

    /** Removes d without disposing of it. */
    public boolean delete(Disposable d) {
        synchronized (this) {
            return !disposed && resources != null && resources.remove(d);
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        Set<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            // The set is taken and the field nulled under the lock, and each member is disposed
            // outside it. A throw from one member is reported through RxJavaPlugins.onError (fatal
            // ones rethrown by throwIfFatal), and the remaining members are still disposed.
            set = resources;
            resources = null;
        }
        if (set != null) {
            for (Disposable d : set) {
                try {
                    d.dispose();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    RxJavaPlugins.onError(ex);
                }
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
