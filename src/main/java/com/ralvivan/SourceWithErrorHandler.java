/*
 * Wraps a completable source so that a consumer sees the outcome first. ErrorSwallowingObserver
 * calls errorHandler with the error, or with null on completion, then forwards the signal to the
 * downstream observer.
 */
package com.ralvivan;

/**
 * Wraps a source and calls a consumer with the error on failure, or with null on completion,
 * before the signal is passed downstream.
 */
public final class SourceWithErrorHandler extends Completable {

    public final EventConsumer source;

    public final ThrowingConsumer<? super Throwable> errorHandler;

    public SourceWithErrorHandler(EventConsumer source, ThrowingConsumer<? super Throwable> errorHandler) {
        this.source = source;
        this.errorHandler = errorHandler;
    }

    @Override
    public void subscribeActual(CallbackObserver ws) {
        source.accept(new ErrorSwallowingObserver(ws));
    }

    public final class ErrorSwallowingObserver implements CallbackObserver {

        public final CallbackObserver downstream;

        public ErrorSwallowingObserver(CallbackObserver ws) {
            this.downstream = ws;
        }

        @Override
        public void onSubscribe(Disposable d) {
            downstream.onSubscribe(d);
        }

        @Override
        public void onError(Throwable e) {
            // Unless Exceptions.throwIfFatal rethrows, the downstream gets an error either way:
            // the original one, or a CompositeException holding both the original and the
            // handler's failure.
            Throwable ex;
            try {
                errorHandler.accept(e);
                ex = e;
            } catch (Throwable npe) {
                Exceptions.throwIfFatal(npe);
                CompositeException set = new CompositeException(e, npe);
                ex = set;
            }
            downstream.onError(ex);
        }

        @Override
        public void onComplete() {
            // A handler failure turns completion into an error: the downstream gets that exception
            // instead of onComplete.
            try {
                errorHandler.accept(null);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                downstream.onError(e);
                return;
            }
            downstream.onComplete();
        }

    }
}
