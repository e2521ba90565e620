package com.ralvivan;

/**
 * A Flowable that starts its upstream only when connect is called; connection receives the Disposable
 * that stops it.
 */
public abstract class ObservableSource<T> extends Flowable<T> {

    public abstract void connect(@NonNull2 ThrowingConsumer<? super Disposable> connection);
}
