/*
 * Lets one thread wait until a stream completes, then read the stored value or rethrow the stored
 * error. The latch starts at one, and onComplete releases it. The value and error fields are set
 * outside the methods shown here. dispose marks the observer cancelled and disposes the upstream,
 * and onSubscribe disposes a late-arriving upstream at once.
 */
package com.ralvivan;

import java.util.concurrent.CountDownLatch;

public abstract class BlockingObserver<T> extends CountDownLatch implements EventObserver<T>, Disposable {
    public T value;
    public Throwable error;
    public Disposable upstream;

    public volatile boolean cancelled;

    public BlockingObserver() {
        super(1);
    }

    @Override
    public final void onComplete() {
        countDown();
    }

    @Override
    public final void onSubscribe(Disposable externalStationProtocol) {
        upstream = externalStationProtocol;
        // Covers dispose() running before onSubscribe, at a time when upstream was still null.
        if (cancelled) {
            externalStationProtocol.dispose();
        }
    }

    public final T blockingGet() {
        if (getCount() != 0) {
            try {
                BlockingHelper.checkNotMainThread();
                await();
            } catch (InterruptedException e) {
                dispose();
                throw ExceptionHelper.propagate(e);
            }
        }
        Throwable error = this.error;
        if (error != null) {
            throw ExceptionHelper.propagate(error);
        }
        return value;
    }

    @Override
    public final boolean isDisposed() {
        return cancelled;
    }

    @Override
    public final void dispose() {
        cancelled = true;
        Disposable external = upstream;
        if (external != null) {
            external.dispose();
        }
    }
}
