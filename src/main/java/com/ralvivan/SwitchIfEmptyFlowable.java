/*
 * Relays a Flowable's items to the subscriber. On the source's first completion, it subscribes
 * this same subscriber to a fallback source. The fallback answers through the MaybeObserver2
 * callbacks: onSuccess completes with its value through complete, and a completion, with switched
 * already set, ends the downstream. The disposable reference holds the fallback's Disposable, so
 * cancel reaches it as well as the upstream.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;

public final class SwitchIfEmptyFlowable<T> extends SourceTransformBase<T, T> {

    public final ObservableSource2<? extends T> fallback;

    public SwitchIfEmptyFlowable(Flowable<T> source, ObservableSource2<? extends T> fallback) {
        super(source);
        this.fallback = fallback;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        source.subscribe(new SwitchIfEmptySubscriber<T>(s, fallback));
    }

    public static final class SwitchIfEmptySubscriber<T> extends DeferredScalarSubscriber<T, T> implements MaybeObserver2<T> {
        public static final long serialVersionUID = -7346385463600070225L;

        public ObservableSource2<? extends T> fallback;

        public final AtomicReference<Disposable> disposable;

        /**
         * False until the upstream completes; after that, a completion can only come from the
         * fallback.
         */
        public boolean switched;

        public SwitchIfEmptySubscriber(Subscriber<? super T> actual, ObservableSource2<? extends T> fallback) {
            super(actual);
            this.fallback = fallback;
            this.disposable = new AtomicReference<Disposable>();
        }

        @Override
        public void onNext(T value) {
            produced++;
            downstream.onNext(value);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            if (switched) {
                downstream.onComplete();
            } else {
                switched = true;
                state = SubscriptionHelper.CANCELLED;

                ObservableSource2<? extends T> f = fallback;
                // The field is cleared before subscribing, so the fallback is not held after use.
                fallback = null;

                f.subscribe(this);
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.set(disposable, d);
        }

        @Override
        public void cancel() {
            super.cancel();
            // Disposes the fallback's subscription as well as cancelling through the base class.
            DisposableHelper.dispose(disposable);
        }

        @Override
        public void onSuccess(T value) {
            complete(value);
        }
    }
}
