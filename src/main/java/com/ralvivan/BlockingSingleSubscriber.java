/*
 * Blocks a caller until one upstream signal finishes. The latch starts at one, onComplete counts
 * it down, and blockingGet waits, then throws the stored error or returns the stored value.
 * onSubscribe requests everything, then cancels again if cancelled turned true meanwhile.
 */
package com.ralvivan;

import java.util.concurrent.CountDownLatch;

public abstract class BlockingSingleSubscriber<T> extends CountDownLatch
        implements FlowableSubscriber<T> {
    public T        value;
    public Throwable error;

    public Subscription s;

    public volatile boolean cancelled;

    public BlockingSingleSubscriber() {
        super(1);
    }

    @Override
    public final void onComplete() {
        countDown();
    }

    public final T blockingGet() {
        if (getCount() != 0) {
            try {
                BlockingHelper.verifyNonBlocking();
                await();
            } catch (InterruptedException ex) {
                // The field is set to CANCELLED before the old subscription is cancelled, so the
                // upstream is cancelled once.
                Subscription d = s;
                s = SubscriptionHelper.CANCELLED;
                if (d != null) {
                    d.cancel();
                }
                throw ExceptionHelper.wrapOrThrow(ex);
            }
        }

        // error is checked first, so a stored error wins over any value.
        Throwable e = error;
        if (e != null) {
            throw ExceptionHelper.wrapOrThrow(e);
        }

        return value;
    }

    @Override
    public final void onSubscribe(Subscription s) {
        if (SubscriptionHelper.validate(this.s, s)) {
            this.s = s;
            if (!cancelled) {
                s.request(Long.MAX_VALUE);
                if (cancelled) {
                    this.s = SubscriptionHelper.CANCELLED;
                    s.cancel();
                }
            }
        }
    }
}
