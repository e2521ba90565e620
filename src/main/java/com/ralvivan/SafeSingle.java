/*
 * Abstract observable result that reports completion, success, failure and error; toWrapper
 * returns itself when already a SafeSingleWrapper and otherwise wraps itself in one.
 */
package com.ralvivan;

public abstract class SafeSingle<T> extends Observable<T> implements EventObserver<T> {
    public abstract boolean isCompleted();

    public abstract boolean isSucceeded();

    public abstract boolean hasFailed();

    @Nullable
    public abstract Throwable getError();

    @NonNull2
    public final SafeSingle<T> toWrapper() {
        if (this instanceof SafeSingleWrapper)
            return this;
        else
            return new SafeSingleWrapper<T>(this);
    }
}
