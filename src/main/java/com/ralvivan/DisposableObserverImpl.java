/*
 * An observer that keeps its upstream Disposable in the inherited AtomicReference, handed over
 * once in onSubscribe; onError and onComplete store the DISPOSED marker that isDisposed compares
 * against, and errors are reported wrapped to RxJavaPlugins.onError.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;

public final class DisposableObserverImpl
        extends AtomicReference<Disposable>
        implements CallbackObserver, Disposable, LambdaConsumerIntrospection {

    public static final long SERIAL_ID = -7545121636549663526L;

    @Override
    public boolean hasCustomOnError() {
        return false;
    }

    @Override
    public void onError(Throwable e) {
        // Marking first means isDisposed already returns true when the error is reported.
        lazySet(DisposableHelper.DISPOSED);
        RxJavaPlugins.onError(new ErrorNotHandledException(e));
    }

    @Override
    public void onComplete() {
        lazySet(DisposableHelper.DISPOSED);
    }

    @Override public void onSubscribe(Disposable d) {
        DisposableHelper.setOnce(this, d);
    }

    @Override
    public boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }
}
