/*
 * Runs a Runnable on subscription and then signals onComplete, or onError if it throws, unless the
 * observer has disposed the handed-out Disposable by then.
 */
package com.ralvivan;

public final class RunnableCompletable2 extends Completable {

    public final Runnable runnable;

    public RunnableCompletable2(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void subscribeActual(CallbackObserver observer) {
        Disposable d = Disposables.empty();
        observer.onSubscribe(d);

        try {
            runnable.run();
        } catch (Throwable ex) {
            // Exceptions.throwIfFatal sees the throwable first; the return keeps onComplete from
            // following an error.
            Exceptions.throwIfFatal(ex);
            if (!d.isDisposed()) {
                observer.onError(ex);
            }
            return;
        }
        if (!d.isDisposed()) {
            observer.onComplete();
        }
    }
}
