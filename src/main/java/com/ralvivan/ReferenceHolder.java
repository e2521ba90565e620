/*
 * Wraps a non-null value so that dispose hands it to accept once. After that the reference is null
 * and isDisposed is true.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds a value and hands it to accept on the first dispose.
 */
public abstract class ReferenceHolder<T> extends AtomicReference<T> implements Disposable {

    private static final long serialVersionUID = 6537757548749041217L;

    public ReferenceHolder(T value) {
        super(ObjectHelper.requireNonNull(value, "value is null"));
    }

    public abstract void accept(@NonNull2 T value);

    @Override
    public final void dispose() {
        // The plain get skips the atomic swap once disposed, and getAndSet lets only one of
        // several racing callers receive the value.
        T value = get();
        if (value != null) {
            value = getAndSet(null);
            if (value != null) {
                accept(value);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }
}
