package com.ralvivan;

/**
 * Turns a value source into a completion-only source. A value becomes completion, while errors and
 * the subscription handle pass through unchanged.
 */
public final class SingleToCompletable<T> extends CompletableBase {

    public final ValueSource<T> source;

    public SingleToCompletable(ValueSource<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(CallbackObserver observer) {
        source.subscribe(new ObserverAdapter<T>(observer));
    }

    /**
     * Reports a received value as completion to the downstream observer.
     */
    public static final class ObserverAdapter<T> implements ValueObserver<T> {

        public final CallbackObserver downstream;

        public ObserverAdapter(CallbackObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(DisposableHandle d) {
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            // The value is dropped; only its arrival matters.
            downstream.onComplete();
        }

    }
}
