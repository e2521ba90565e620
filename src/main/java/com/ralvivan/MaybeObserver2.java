package com.ralvivan;

/**
 * Receives the value, the completion without a value, or the error of a Maybe.
 */
public interface MaybeObserver2<T> {

    void onSubscribe(@NonNull2 Disposable d);

    void onSuccess(@NonNull2 T t);

    void onError(@NonNull2 Throwable e);

    void onComplete();
}
