/*
 * Pairs an upstream subscription and an extra disposable resource in two atomic references. The
 * object itself is an AtomicLong, passed to the deferred subscription helpers as their shared
 * counter. That lets request be called before setSubscription. dispose and cancel release both
 * references.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class ResettableSubscription
        extends AtomicLong
        implements Subscription, Disposable {

    public static final long serialVersionUID = 7028635084060361255L;
    public final AtomicReference<Disposable> disposable;
    public final AtomicReference<Subscription> subscription;

    public ResettableSubscription() {
        disposable = new AtomicReference<>();
        subscription = new AtomicReference<>();
    }

    /**
     * replaceDisposable goes through DisposableHelper.replace and updateDisposable through
     * DisposableHelper.set; both act only on the disposable reference.
     */
    public boolean replaceDisposable(Disposable d) {
        return DisposableHelper.replace(disposable, d);
    }

    public boolean updateDisposable(Disposable d) {
        return DisposableHelper.set(disposable, d);
    }

    /**
     * Set-once through the deferred helper, which is also given this object as the counter that
     * request uses.
     */
    public void setSubscription(Subscription s) {
        SubscriptionHelper.deferredSetOnce(subscription, this, s);
    }

    @Override
    public void cancel() {
        dispose();
    }

    /**
     * Only the subscription side is checked; a disposed resource alone doesn't make this true.
     */
    @Override
    public boolean isDisposed() {
        return subscription.get() == SubscriptionHelper.CANCELLED;
    }

    @Override
    public void request(long n) {
        SubscriptionHelper.deferredRequest(subscription, this, n);
    }

    /**
     * Cancels the subscription first, then disposes the resource, so one call releases both.
     */
    @Override
    public void dispose() {
        SubscriptionHelper.cancel(subscription);
        DisposableHelper.dispose(disposable);
    }

    /**
     * lazySet is enough here because no other thread can reach the object during construction.
     */
    public ResettableSubscription(Disposable d) {
        this();
        disposable.lazySet(d);
    }
}
