package com.ralvivan;

/**
 * What a created Completable's body signals through; onSubscribe and onSubscribeFunction attach the
 * resource to release when the flow ends or is disposed.
 */
public interface Emitter2 {

    void onComplete();

    void onError(@NonNull2 Throwable t);

    void onSubscribe(@Nullable Disposable d);

    void onSubscribeFunction(@Nullable Cancellable c);

    boolean tryOnError(@NonNull2 Throwable t);

    boolean isDisposed();
}
