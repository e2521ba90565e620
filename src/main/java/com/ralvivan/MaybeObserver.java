package com.ralvivan;

/**
 * Receives the one value or the error of a Flow.
 */
public interface MaybeObserver<T> {

    void onSubscribe(@NonNull2 Disposable d);

    void onSuccess(@NonNull2 T t);

    void onError(@NonNull2 Throwable e);
}
