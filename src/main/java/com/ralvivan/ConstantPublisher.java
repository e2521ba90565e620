/*
 * A Flowable that gives each subscriber a scalar subscription carrying one fixed value, and also
 * returns that value directly through call().
 */
package com.ralvivan;

public final class ConstantPublisher<T> extends Flowable<T> implements ScalarCallable<T> {

    public final T value;

    public ConstantPublisher(T value) {
        this.value = value;
    }
    @Override
    public T call() {
        return value;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        s.onSubscribe(new ScalarSubscription<>(s, value));
    }
}
