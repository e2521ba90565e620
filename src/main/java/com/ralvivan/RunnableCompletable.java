/*
 * Runs an Action synchronously at subscription and signals completion, or the Action's error, to
 * the observer. Fatal throwables go to Exceptions.throwIfFatal instead of the observer.
 */
package com.ralvivan;

public final class RunnableCompletable extends Completable {
    public final Action action;

    public RunnableCompletable(Action action) {
        this.action = action;
    }

    @Override
    public void subscribeActual(CallbackObserver s) {
        Disposable d = Disposables.empty();
        // The Disposable is handed out before the run, so the observer can dispose it during the
        // run. After that, neither onError nor onComplete is delivered.
        s.onSubscribe(d);

        try {
            this.action.run();
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            if (!d.isDisposed()) {
                s.onError(ex);
            }

            // Returning here keeps an error from being followed by a completion.
            return;
        }

        if (!d.isDisposed()) {
            s.onComplete();
        }
    }
}
