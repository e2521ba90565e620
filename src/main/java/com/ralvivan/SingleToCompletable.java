/*
 * Adapts a MaybeSource into a Completable that drops the value. Subscribing wraps the downstream
 * CallbackObserver in an ObserverAdapter and subscribes that adapter to the source. The adapter
 * passes onSubscribe and onError through unchanged and turns onSuccess into onComplete.
 */
package com.ralvivan;

public final class SingleToCompletable<T> extends Completable {

    public final MaybeSource<T> source;

    public SingleToCompletable(MaybeSource<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(CallbackObserver observer) {
        // Each subscription creates its own adapter, so subscribers share no state.
        source.subscribe(new ObserverAdapter<T>(observer));
    }

    /**
     * Reports a received value as completion to the downstream observer.
     */
    public static final class ObserverAdapter<T> implements MaybeObserver<T> {

        public final CallbackObserver downstream;

        public ObserverAdapter(CallbackObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            // The value itself is ignored; only the fact that one arrived reaches the downstream
            // observer.
            downstream.onComplete();
        }

    }
}
