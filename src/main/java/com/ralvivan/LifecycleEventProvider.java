package com.ralvivan;

/**
 * Something with a lifecycle whose events streams can be bound to.
 *
 * @param <E> the lifecycle event type
 */
public interface LifecycleEventProvider<E> {

    /** The lifecycle events, starting with the latest one. */
    @NotNullable
    @CheckResult
    Observable<E> lifecycleObservable();

    /** Ends a bound stream when event comes. */
    @NotNullable
    @CheckResult
    <T> LifecycleTransformer<T> bindUntilEvent(@NotNullable E event);

    /** Ends a bound stream at the event that closes the step it was bound in. */
    @NotNullable
    @CheckResult
    <T> LifecycleTransformer<T> lifecycle();
}
