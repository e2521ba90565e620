/*
 * Base subscriber whose one upstream subscription lives in an atomic reference, so cancel,
 * dispose, request and isDisposed all act on that same reference; onSubscribe stores it and then
 * triggers onStart.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;

public abstract class DisposableSubscriber<T> implements FlowableSubscriber<T>, Disposable {
    public final AtomicReference<Subscription> subscription = new AtomicReference<>();

    public final void cancel() {
        dispose();
    }

    /**
     * Asks for Long.MAX_VALUE items by default; a subclass that wants smaller batches overrides
     * this and calls request itself.
     */
    public void onStart() {
        subscription.get().request(Long.MAX_VALUE);
    }

    public final void request(long n) {
        subscription.get().request(n);
    }

    @Override
    public final boolean isDisposed() {
        return subscription.get() == SubscriptionHelper.CANCELLED;
    }

    @Override
    public final void onSubscribe(Subscription s) {
        // onStart runs only when setOnce reports that this call stored the subscription, so a
        // repeated onSubscribe does not request again.
        if (SubscriptionHelper.setOnce(subscription, s)) {
            onStart();
        }
    }

    @Override
    public final void dispose() {
        SubscriptionHelper.cancel(subscription);
    }
}
