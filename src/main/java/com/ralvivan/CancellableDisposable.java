/*
 * Holds a Cancellable in an atomic reference, and dispose swaps it for null, so the action runs at
 * most once even when dispose calls race. A null reference means disposed. An exception from
 * cancel is passed to RxJavaPlugins.onError after fatal ones are rethrown.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Calls the Cancellable on the first dispose.
 */
public final class CancellableDisposable extends AtomicReference<Cancellable> implements Disposable {

    private static final long serialVersionUID = 5718521705281392066L;

    public CancellableDisposable(Cancellable cancellable) {
        super(cancellable);
    }

    @Override
    public boolean isDisposed() {
        return get() == null;
    }

    @Override
    public void dispose() {
        if (get() != null) {
            Cancellable c = getAndSet(null);
            if (c != null) {
                try {
                    c.cancel();
                } catch (Exception ex) {
                    Exceptions.throwIfFatal(ex);
                    RxJavaPlugins.onError(ex);
                }
            }
        }
    }
}
