/*
 * A Completable that, on each subscribe, passes the stored error and the observer to
 * EmptyDisposable.error.
 */
package com.ralvivan;

/**
 * Signals the given (custom) exception.
 *
 */
public final class ErrorFlowable extends Completable {

    public final Throwable error;

    public ErrorFlowable(Throwable error) {
        this.error = error;
    }

    @Override
    public void subscribeActual(CallbackObserver s) {
        EmptyDisposable.error(error, s);
    }
}
