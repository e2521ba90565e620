/*
 * Reduces a publisher to one result for a MaybeObserver. Subscribing wraps the observer in a
 * subscriber that requests every item and keeps only the latest one. On completion it delivers
 * that item, or else the default value, or else a NoSuchElementException. Errors are passed on
 * after the stored item is cleared. Disposing cancels the upstream subscription and puts the
 * CANCELLED marker in its place, and isDisposed reads that marker.
 */
package com.ralvivan;

import java.util.NoSuchElementException;

public final class SingleFromPublisherWithDefault<T> extends Flow<T> {
    public final Publisher<T> source;
    public final T defaultValue;

    public SingleFromPublisherWithDefault(Publisher<T> source, T defaultValue) {
        this.source = source;
        this.defaultValue = defaultValue;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super T> s) {
        source.subscribe(new DefaultSubscriber<>(s, defaultValue));
    }

    /** Keeps the last received item and emits it, or the default value, on completion. */
    public static final class DefaultSubscriber<T>
            implements FlowableSubscriber<T>, Disposable {

        public final MaybeObserver<? super T> downstream;

        public final T defaultValue;

        public Subscription upstream;

        public T value;

        public DefaultSubscriber(MaybeObserver<? super T> actual, T defaultValue) {
            this.downstream = actual;
            this.defaultValue = defaultValue;
        }

        @Override
        public void onSubscribe(Subscription s) {
            // SubscriptionHelper.validate lets only the first subscription through, so a second
            // onSubscribe neither replaces upstream nor notifies downstream again.
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);

                // An unbounded request is enough because each item only overwrites value: items 1,
                // 2 and 3 followed by completion deliver 3.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(T t) {
            value = t;
        }

        @Override
        public void onError(Throwable t) {
            upstream = SubscriptionHelper.CANCELLED;
            value = null;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            // The subscription is marked cancelled before signalling, so isDisposed returns true
            // once a terminal event has arrived.
            upstream = SubscriptionHelper.CANCELLED;

            T v = value;
            if (v != null) {
                // The field is cleared before delivery so the emitted item is not retained.
                value = null;
                downstream.onSuccess(v);
            } else {
                v = defaultValue;
                if (v != null) {
                    downstream.onSuccess(v);
                } else {
                    // This branch runs only when no non-null item arrived and the default is also
                    // null.
                    downstream.onError(new NoSuchElementException());
                }
            }
        }

        @Override
        public void dispose() {
            upstream.cancel();
            upstream = SubscriptionHelper.CANCELLED;
        }

        @Override
        public boolean isDisposed() {
            return upstream == SubscriptionHelper.CANCELLED;
        }
    }
}
