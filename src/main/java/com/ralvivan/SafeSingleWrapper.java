/*
 * Wraps a SafeSingle so its four signal methods run one at a time under this wrapper's lock.
 * Subscribing and the state queries go straight to the wrapped one without locking.
 */
package com.ralvivan;

/**
 * Makes the signals to a SafeSingle arrive one at a time when they come from several threads.
 */
final class SafeSingleWrapper<T> extends SafeSingle<T> {

    final SafeSingle<T> actual;

    SafeSingleWrapper(SafeSingle<T> actual) {
        this.actual = actual;
    }

    @Override
    public void subscribeActual(EventObserver<? super T> observer) {
        actual.subscribe(observer);
    }

    /**
     * The lock is the wrapper itself, so signals sent straight to actual, not through this
     * wrapper, are not ordered with these.
     */
    @Override
    public synchronized void onSubscribe(Disposable d) {
        actual.onSubscribe(d);
    }

    @Override
    public synchronized void onNext(T t) {
        actual.onNext(t);
    }

    @Override
    public synchronized void onError(Throwable e) {
        actual.onError(e);
    }

    @Override
    public synchronized void onComplete() {
        actual.onComplete();
    }

    @Override
    public boolean isCompleted() {
        return actual.isCompleted();
    }

    @Override
    public boolean isSucceeded() {
        return actual.isSucceeded();
    }

    @Override
    public boolean hasFailed() {
        return actual.hasFailed();
    }

    @Override
    public Throwable getError() {
        return actual.getError();
    }
}
