/*
 * Adapts an observable source into a Completable. Subscribing wraps the observer in
 * ObserverAdapter, which passes on the subscription, the error and the completion.
 */
package com.ralvivan;

public final class CompletableFromObservable<T> extends Completable {

    public final ObservableSource4<T> source;

    public CompletableFromObservable(ObservableSource4<T> upstream) {
        this.source = upstream;
    }

    @Override
    public void subscribeActual(CallbackObserver observer) {
        source.subscribe(new ObserverAdapter<T>(observer));
    }

    public static final class ObserverAdapter<T> implements EventObserver<T> {
        public final CallbackObserver observer;

        public ObserverAdapter(CallbackObserver observer) {
            this.observer = observer;
        }

        @Override
        public void onSubscribe(Disposable d) {
            observer.onSubscribe(d);
        }

        /**
         * Values are dropped here; only the terminal event reaches the completable observer.
         */
        @Override
        public void onNext(T t) {

        }

        @Override
        public void onError(Throwable e) {
            observer.onError(e);
        }

        @Override
        public void onComplete() {
            observer.onComplete();
        }
    }
}
