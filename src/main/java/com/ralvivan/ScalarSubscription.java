/*
 * Delivers one fixed value to a subscriber, either on request or through poll when fused. request
 * moves the AtomicInteger state from NO_REQUEST to REQUESTED with a compare-and-set, so only the
 * first valid request emits; poll returns the value only while no request has been made.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Emits one known value and completes at the first valid request.
 */
public final class ScalarSubscription<T> extends AtomicInteger implements TypedSubscriber<T> {

    private static final long serialVersionUID = -3830916580126663321L;

    static final int NO_REQUEST = 0;
    static final int REQUESTED = 1;
    static final int CANCELLED = 2;

    final T value;
    final Subscriber<? super T> subscriber;

    public ScalarSubscription(Subscriber<? super T> subscriber, T value) {
        this.subscriber = subscriber;
        this.value = value;
    }

    @Override
    public void request(long n) {
        if (!SubscriptionHelper.validate(n)) {
            return;
        }
        // A second request, or one after cancel or poll, fails this swap and emits nothing.
        if (compareAndSet(NO_REQUEST, REQUESTED)) {
            Subscriber<? super T> s = subscriber;
            s.onNext(value);
            // A cancel made inside onNext keeps onComplete from being sent.
            if (get() != CANCELLED) {
                s.onComplete();
            }
        }
    }

    @Override
    public void cancel() {
        lazySet(CANCELLED);
    }

    public boolean isCancelled() {
        return get() == CANCELLED;
    }

    @Override
    public boolean offer(T e) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public boolean offer(T v1, T v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Nullable
    @Override
    public T poll() {
        if (get() == NO_REQUEST) {
            lazySet(REQUESTED);
            return value;
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        return get() != NO_REQUEST;
    }

    @Override
    public void clear() {
        lazySet(1);
    }

    @Override
    public int requestFusion(int mode) {
        // Keeps only bit 1 of the asked mode: 3 gives 1, and 2 gives 0.
        return mode & 1;
    }
}
