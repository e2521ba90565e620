package com.ralvivan;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public abstract class ResourceSubscriber<T> implements FlowableSubscriber<T>, Disposable {
  
    public final AtomicReference<Subscription> upstream = new AtomicReference<Subscription>();

    public final DisposableSet resources = new DisposableSet();

    public final AtomicLong requested = new AtomicLong();


    public final void add(Disposable resource) {
        ObjectHelper.requireNonNull(resource, "resource is null");
        resources.add(resource);
    }

    /**
     * Requests Long.MAX_VALUE from the upstream immediately.
     */
    public void requestUnbounded() {
        request(Long.MAX_VALUE);
    }

    /**
     * Requests from the upstream via this method.
     * @param n the request amount
     */
    public final void request(long n) {
        SubscriptionHelper.deferredRequest(upstream, requested, n);
    }


    @Override
    public final boolean isDisposed() {
        return SubscriptionHelper.isCancelled(upstream.get());
    }

    // Sets the upstream once, then passes on any amount requested before subscribing.
    @Override
    public final void onSubscribe(Subscription s) {
        // The pending amount is passed on only when this call stores the upstream.
        if (SubscriptionHelper.setOnce(this.upstream, s)) {

            // getAndSet(0) takes what request() built up before subscribing, so that amount is
            // forwarded exactly once.
            long r = requested.getAndSet(0L);
            if (r != 0L) {
                s.request(r);
            }

            // Long.MAX_VALUE is requested as well, regardless of any earlier amount.
            requestUnbounded();
        }
    }


    @Override
    public final void dispose() {
        if (SubscriptionHelper.cancel(upstream)) {
            resources.dispose();
        }
    }
}
