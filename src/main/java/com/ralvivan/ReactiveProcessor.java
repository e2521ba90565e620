/*
 * Base for processors that are both a Flowable source and a subscriber. toSerialized wraps this in
 * a SerializedSubscriber unless it already is one, so repeated calls never nest wrappers.
 */
package com.ralvivan;

public abstract class ReactiveProcessor<T> extends Flowable<T> implements Processor<T, T>, FlowableSubscriber<T> {

    @Nullable
    public abstract Throwable getError();

    public abstract boolean isDisposed();

    public abstract boolean isTerminated();

    public abstract boolean hasValue();

    @CheckResult
    @NonNull
    public final ReactiveProcessor<T> toSerialized() {
        if (this instanceof SerializedSubscriber) {
            return this;
        }
        return new SerializedSubscriber<T>(this);
    }
}
