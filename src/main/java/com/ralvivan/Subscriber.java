package com.ralvivan;

/**
 * Receives the signals of a Publisher: onSubscribe once, then onNext* and at most one onError or onComplete.
 */
public interface Subscriber<T> {

    void onSubscribe(Subscription s);

    void onNext(T t);

    void onError(Throwable t);

    void onComplete();
}
