/*
 * Defers connecting a shared source until a set number of subscribers arrive: each subscriber is
 * passed to the source first, and an atomic counter picks the single call that connects.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicInteger;

public final class AutoConnectObservable<T> extends Flowable<T> {

    public final ObservableSource<? extends T> source;

    public final int requiredSubscribers;

    public final ThrowingConsumer<? super Disposable> connection;

    public final AtomicInteger subscriberCount;

    public AutoConnectObservable(ObservableSource<? extends T> source, int requiredSubscribers, ThrowingConsumer<? super Disposable> connection) {
        this.source = source;
        this.requiredSubscribers = requiredSubscribers;
        this.connection = connection;
        this.subscriberCount = new AtomicInteger();
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        source.subscribe(s);

        // Equality, not >=, so only the Nth subscriber connects. With 2 required, the second call
        // connects and the third does not, and a count of zero or less never matches.
        if (subscriberCount.incrementAndGet() == requiredSubscribers) {
            source.connect(connection);
        }
    }
}
