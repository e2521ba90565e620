/*
 * Keeps the executor's Future of a Runnable in the atomic reference itself, so setFuture and
 * dispose may race across threads: whichever comes second cancels the future, and the DISPOSED
 * sentinel marks the task as ended for good.
 */
package com.ralvivan;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A task handed to an executor; disposing of it cancels its Future, even one set after the dispose.
 */
public abstract class AbstractDirectTask extends AtomicReference<Future<?>> implements Disposable {

    private static final long serialVersionUID = 1811839108042568751L;

    /**
     * A FutureTask that is never run and is only compared by reference.
     */
    static final Future<?> DISPOSED = new java.util.concurrent.FutureTask<Void>(new Runnable() {
        @Override
        public void run() {
        }
    }, null);

    protected final Runnable runnable;

    protected AbstractDirectTask(Runnable runnable) {
        this.runnable = runnable;
    }

    public final void setFuture(Future<?> future) {
        for (;;) {
            Future<?> f = get();
            if (f == DISPOSED) {
                // Disposed first: the late future is cancelled instead of stored.
                future.cancel(true);
                return;
            }
            if (compareAndSet(f, future)) {
                return;
            }
        }
    }

    @Override
    public final void dispose() {
        Future<?> f = get();
        if (f != DISPOSED) {
            // getAndSet lets only one disposer cancel; null means no future was set yet.
            f = getAndSet(DISPOSED);
            if (f != null && f != DISPOSED) {
                f.cancel(true);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return get() == DISPOSED;
    }

    /** Runs the task; an error goes to RxJavaPlugins. */
    protected final void runTask() {
        try {
            runnable.run();
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            RxJavaPlugins.onError(ex);
        }
    }
}
