/*
 * Sits between an upstream Subscription and a downstream Subscriber, and hands itself downstream
 * as both the subscription and, when the upstream is a TypedSubscriber, a fusable queue.
 * onSubscribe has to run first: it stores the subscription and queue before passing this on, so
 * that request, cancel, isEmpty and clear have something to delegate to. Through onError and
 * onComplete, the done flag lets downstream see at most one terminal signal.
 */
package com.ralvivan;

/**
 * Base of the Flowable operators that may fuse with a queue-capable upstream.
 */
public abstract class BasicFuseableSubscriber<T, R> implements FlowableSubscriber<T>, TypedSubscriber<R> {

    protected final Subscriber<? super R> downstream;

    protected Subscription subscription;

    protected TypedSubscriber<T> queue;

    protected boolean done;

    protected int sourceMode;

    public BasicFuseableSubscriber(Subscriber<? super R> downstream) {
        this.downstream = downstream;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onSubscribe(Subscription s) {
        // If validate refuses s, nothing is stored and downstream is not told.
        if (SubscriptionHelper.validate(this.subscription, s)) {
            this.subscription = s;
            if (s instanceof TypedSubscriber) {
                this.queue = (TypedSubscriber<T>) s;
            }
            downstream.onSubscribe(this);
        }
    }

    @Override
    public void onError(Throwable t) {
        // A signal that arrives after termination goes to RxJavaPlugins.onError, because
        // downstream has already finished.
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        done = true;
        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        done = true;
        downstream.onComplete();
    }

    /** Cancels the upstream and signals t downstream. */
    protected final void fail(Throwable t) {
        // throwIfFatal runs before the cancel, so a fatal error propagates without cancelling or
        // signalling downstream.
        Exceptions.throwIfFatal(t);
        subscription.cancel();
        onError(t);
    }

    /** Hands the fusion request on to a queue-capable upstream unless a thread boundary is asked for. */
    protected final int establishFusion(int mode) {
        TypedSubscriber<T> qs = queue;
        // A mode with bit 4 set returns 0 without asking upstream. For example, mode 6 gets 0,
        // while mode 3 is forwarded to qs and its answer is returned.
        if (qs != null && (mode & 4) == 0) {
            int m = qs.requestFusion(mode);
            // sourceMode changes only on a non-zero answer, so a refused request keeps the earlier
            // value, which starts at 0.
            if (m != 0) {
                sourceMode = m;
            }
            return m;
        }
        return 0;
    }

    @Override
    public void request(long n) {
        subscription.request(n);
    }

    @Override
    public void cancel() {
        subscription.cancel();
    }

    @Override
    public boolean isEmpty() {
        // queue is null unless the upstream subscription was a TypedSubscriber, so isEmpty and
        // clear are only for callers that fused.
        return queue.isEmpty();
    }

    @Override
    public void clear() {
        queue.clear();
    }

    @Override
    public final boolean offer(R e) {
        // Values reach downstream only through the upstream queue, so offering into this
        // subscriber always throws.
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean offer(R v1, R v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
