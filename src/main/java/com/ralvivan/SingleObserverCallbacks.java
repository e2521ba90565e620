/*
 * Callbacks for start, subscription, success with a value and error; every one except onStart
 * receives the PrefetchObserver involved.
 */
package com.ralvivan;

public interface SingleObserverCallbacks<T> {
    void onStart();

    void onSubscribe(PrefetchObserver<T> single);

    void onSuccess(PrefetchObserver<T> single, T value);

    void onError(PrefetchObserver<T> single, Throwable e);
}
