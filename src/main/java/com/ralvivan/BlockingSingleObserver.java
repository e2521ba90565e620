/*
 * Waits for exactly one value from an event source and hands it out through the Future interface,
 * with a latch of one as the wait point. onSubscribe stores the upstream, and onNext keeps the
 * first value; a second value disposes the upstream and fails. onComplete and onError swap the
 * upstream reference to this observer itself as a terminal marker, while cancel swaps it to
 * DISPOSED. Whichever swap lands first counts the latch down. get then waits on the latch and
 * turns the outcome into a value, an ExecutionException or a CancellationException.
 */
package com.ralvivan;

import java.util.NoSuchElementException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public final class BlockingSingleObserver<T> extends CountDownLatch implements EventObserver<T>, Future<T>, Disposable {
    public T value;
    public Throwable error;
    /**
     * Holds one of four states: null before onSubscribe, the live upstream, this after
     * termination, or DISPOSED after cancel. The compare-and-set loops move it out of the first
     * two states at most once, so the latch is counted down only once.
     */
    public final AtomicReference<Disposable> upstream = new AtomicReference<>();

    public BlockingSingleObserver() {
        super(1);
    }

    @Override
    public void onError(Throwable e) {
        // Only the first error is stored. A later one goes to RxJavaPlugins.onError.
        if (error == null) {
            error = e;
            Disposable d;
            while (true) {
                d = upstream.get();
                // If the observer was already terminated or cancelled, the loop exits without
                // counting down, and the error falls through to the global handler below.
                if (d == this || d == DisposableHelper.DISPOSED) break;
                if (upstream.compareAndSet(d, this)) {
                    countDown();
                    return;
                }
            }
            RxJavaPlugins.onError(e);
        } else {
            RxJavaPlugins.onError(e);
        }

    }

    @Override
    public void onComplete() {

        // A completion with no value becomes a NoSuchElementException through onError, so get
        // reports an empty source as an ExecutionException.
        if (value == null) {
            onError(new NoSuchElementException("The source is empty"));
        } else {

            Disposable d;
            do {
                d = upstream.get();
                // A completion after termination or cancel is dropped without any signal.
                if (d == this || d == DisposableHelper.DISPOSED) {
                    return;
                }
            } while (!upstream.compareAndSet(d, this));

            countDown();
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        DisposableHelper.setOnce(upstream, d);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        Disposable d;
        do {
            d = upstream.get();
            // A finished observer can't be cancelled, so cancel returns false, as the Future
            // contract requires. Repeated cancels also return false.
            if (d == this) {
                return false;
            }

            if (d == DisposableHelper.DISPOSED) {
                return false;
            }
        } while (!upstream.compareAndSet(d, DisposableHelper.DISPOSED));

        // d is null when cancel comes before onSubscribe. There is nothing to dispose then, but
        // the latch still opens so waiting callers wake up.
        if (d != null) {
            d.dispose();
        }

        countDown();
        return true;

    }

    @Override
    public boolean isDisposed() {
        // Reports whether the latch has opened, so it turns true after a value, an error or a
        // cancel.
        return this.isDone();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        // When the latch has already opened, get skips the blocking check and the wait.
        if (this.getCount() != 0L) {
            BlockingHelper.verifyNonBlocking();
            this.await();
        }

        // Cancellation is checked before error. An observer cancelled while an error arrives
        // therefore throws CancellationException.
        if (this.isCancelled()) {
            throw new CancellationException();
        } else {
            Throwable ex = this.error;
            if (ex != null) {
                throw new ExecutionException(ex);
            } else {
                return this.value;
            }
        }
    }

    @Override
    public void onNext(T t) {
        if (this.value != null) {
            // A second element disposes the upstream and then fails through onError with
            // IndexOutOfBoundsException.
            this.upstream.get().dispose();
            this.onError(new IndexOutOfBoundsException("More than one element received"));
        } else {
            this.value = t;
        }

    }

    @Override
    public boolean isCancelled() {
        // Becomes true through the DISPOSED marker that cancel stores.
        return DisposableHelper.isDisposed(upstream.get());
    }

    @Override
    public boolean isDone() {
        return this.getCount() == 0L;
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (this.getCount() != 0L) {
            BlockingHelper.verifyNonBlocking();
            // await returns false when the time runs out. The TimeoutException leaves the observer
            // untouched, so a later get can still return the result.
            if (!this.await(timeout, unit)) {
                throw new TimeoutException();
            }
        }

        if (this.isCancelled()) {
            throw new CancellationException();
        } else {
            Throwable ex = this.error;
            if (ex != null) {
                throw new ExecutionException(ex);
            } else {
                return this.value;
            }
        }
    }

    @Override
    public void dispose() {

    }
}
