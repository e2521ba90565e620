/*
 * Bridges a single-result callback source to the blocking Future API: the object is itself a latch
 * with count 1, and get waits on it. The first of onSuccess, onError or a successful cancel counts
 * the latch down. The disposable reference records the state: it holds the upstream Disposable
 * after onSubscribe, then this object once a value or error has arrived, or
 * DisposableHelper.DISPOSED once cancel wins. Whichever of a terminal signal or cancel swaps the
 * reference first decides what get reports, and callers that find this or DISPOSED there back off.
 */
package com.ralvivan;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An Observer + Future that expects exactly one upstream value and provides it
 * via the (blocking) Future API.
 * @param <T> the value type
 */
public final class BlockingFutureObserver<T> extends CountDownLatch
implements MaybeObserver<T>, Future<T>, Disposable {

    /**
     * Written before countDown, so a thread returning from await sees it, because the latch orders
     * the two.
     */
    public T value;

    public Throwable error;

    public final AtomicReference<Disposable> disposable;

    public BlockingFutureObserver() {
        // Count 1: the first terminal event or successful cancel releases every waiter, and any
        // later countDown leaves the count at zero.
        super(1);
        this.disposable = new AtomicReference<Disposable>();
    }

    @Override
    public void onSubscribe(Disposable d) {
        DisposableHelper.set(disposable, d);
    }

    @Override
    public void onSuccess(T t) {
        Disposable a = disposable.get();
        // A value that arrives after cancel is dropped.
        if (a == DisposableHelper.DISPOSED) {
            return;
        }
        value = t;

        // Swapping in this marks the result as delivered, so a later cancel returns false.
        disposable.compareAndSet(a, this);
        countDown();
    }

    @Override
    public void onError(Throwable t) {
        for (;;) {
            Disposable a = disposable.get();
            if (a == DisposableHelper.DISPOSED) {
                // The error has nowhere to go after cancellation, so it goes to the global error
                // hook.
                RxJavaPlugins.onError(t);
                return;
            }
            error = t;
            // If the reference changed between the read and the swap, for example because
            // onSubscribe or cancel ran in between, the loop reads it again.
            if (disposable.compareAndSet(a, this)) {
                countDown();
                return;
            }
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        for (;;) {
            Disposable a = disposable.get();
            // Already finished (this) or already cancelled (DISPOSED), so cancel reports false.
            if (a == this || a == DisposableHelper.DISPOSED) {
                return false;
            }

            // Only the thread that wins this swap disposes the upstream Disposable, if one was
            // set, and releases the waiters; get then throws CancellationException.
            if (disposable.compareAndSet(a, DisposableHelper.DISPOSED)) {
                if (a != null) {
                    a.dispose();
                }
                countDown();
                return true;
            }
        }
    }

    @Override
    public boolean isCancelled() {
        // True once cancel has swapped in the DISPOSED marker.
        return DisposableHelper.isDisposed(disposable.get());
    }

    @Override
    public boolean isDone() {
        // Done once the latch reached zero, whether by value, error or cancel.
        return getCount() == 0;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        if (getCount() != 0) {
            // The blocking check runs only while the latch is still open, so reading a finished
            // future skips it.
            BlockingHelper.verifyNonBlocking();
            await();
        }

        // Checks run in this order: cancellation, then error, then value. A null value is returned
        // as it is.
        if (isCancelled()) {
            throw new CancellationException();
        }

        Throwable ex = error;
        if (ex != null) {
            throw new ExecutionException(ex);
        }

        return value;
    }

    @Override
    public T get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        if (getCount() != 0) {
            BlockingHelper.verifyNonBlocking();
            // await returns false when the time runs out and the latch is still open.
            if (!await(timeout, unit)) {
                throw new TimeoutException();
            }
        }

        if (isCancelled()) {
            throw new CancellationException();
        }

        Throwable ex = error;
        if (ex != null) {
            throw new ExecutionException(ex);
        }

        return value;
    }

    @Override
    public boolean isDisposed() {
        // Disposed means finished. dispose does nothing, so only cancel stops the upstream.
        return isDone();
    }

    @Override
    public void dispose() {
    }
}
