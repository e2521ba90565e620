/*
 * Completable that subscribes each incoming observer straight to the wrapped CompletableSource,
 * adding nothing.
 */
package com.ralvivan;

public final class SubscriberForwarder extends Completable {

    public final CompletableSource downstream;

    public SubscriberForwarder(CompletableSource downstream) {
        this.downstream = downstream;
    }

    @Override
    public void subscribeActual(CallbackObserver observer) {
        downstream.subscribe(observer);
    }
}
