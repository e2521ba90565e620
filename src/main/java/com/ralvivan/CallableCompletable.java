/*
 * Runs a Callable synchronously on subscribe and signals completion or the Callable's error,
 * ignoring the value it returns.
 */
package com.ralvivan;

import java.util.concurrent.Callable;

/**
 * Calls a Callable and signals completion, or its error, to the observer unless disposed.
 *
 */
public final class CallableCompletable extends Completable {

    public final Callable<?> callable;

    public CallableCompletable(Callable<?> callable) {
        this.callable = callable;
    }

    @Override
    public void subscribeActual(CallbackObserver s) {
        // The observer gets a fresh empty Disposable before the call, so it can dispose during the
        // call and suppress the terminal signal.
        Disposable d = Disposables.empty();
        s.onSubscribe(d);
        try {
            callable.call();
        } catch (Throwable e) {
            // Fatal errors are rethrown rather than delivered to the observer.
            Exceptions.throwIfFatal(e);
            if (!d.isDisposed()) {
                s.onError(e);
            }
            return;
        }
        if (!d.isDisposed()) {
            s.onComplete();
        }

    }
}
