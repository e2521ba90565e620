/*
 * Operator that mirrors a Flowable and, when it completes, subscribes to a fallback Maybe whose
 * success value is emitted through the deferred scalar base. The subscriber plays both roles:
 * Subscriber to the source and MaybeObserver to the fallback.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;

public final class SwitchIfEmptyObservable<T> extends SourceTransformBase<T, T> {

    public final MaybeSource<? extends T> fallback;

    public SwitchIfEmptyObservable(Flowable<T> source, MaybeSource<? extends T> fallback) {
        super(source);
        this.fallback = fallback;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> observer) {
        source.subscribe(new SwitchIfEmptySubscriber<>(observer, fallback));
    }

    public static final class SwitchIfEmptySubscriber<T>
            extends DeferredScalarSubscriber<T, T> implements MaybeObserver<T> {

        public static final long serialVersionUID = -7346385463600070225L;

        public MaybeSource<? extends T> fallback;

        /**
         * Holds the fallback's Disposable, so cancel can dispose it along with the upstream.
         */
        public final AtomicReference<Disposable> arbiter;

        public SwitchIfEmptySubscriber(Subscriber<? super T> downstream, MaybeSource<? extends T> other) {
            super(downstream);
            this.fallback = other;
            this.arbiter = new AtomicReference<>();
        }

        @Override
        public void onNext(T t) {
            // produced counts the values passed straight through from the source.
            ++produced;
            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            // Marks the upstream state cancelled and clears fallback before subscribing, so the
            // field holds no reference once the switch happens.
            state = SubscriptionHelper.CANCELLED;
            MaybeSource<? extends T> m = fallback;
            fallback = null;
            m.subscribe(this);
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.setOnce(arbiter, d);
        }

        @Override
        public void cancel() {
            super.cancel();
            DisposableHelper.dispose(arbiter);
        }

        @Override
        public void onSuccess(T t) {
            complete(t);
        }
    }
}
