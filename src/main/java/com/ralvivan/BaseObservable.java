package com.ralvivan;

/**
 * An Observable of a view's state: each subscriber first gets the current value, then the changes.
 */
public abstract class BaseObservable<T> extends Observable<T> {

    @Override
    public final void subscribeActual(EventObserver<? super T> observer) {
        subscribeListener(observer);
        observer.onNext(getInitialValue());
    }

    public abstract void subscribeListener(EventObserver<? super T> observer);

    public abstract T getInitialValue();
}
