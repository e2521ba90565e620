package com.ralvivan;

/**
 * Makes the transformers that end a stream at a lifecycle event.
 */
public final class LifecycleBindings {

    private LifecycleBindings() {
        throw new AssertionError("No instances.");
    }

    /** Ends the bound stream when lifecycle emits event. */
    @NotNullable
    @CheckResult
    public static <T, R> LifecycleTransformer<T> bindUntilEvent(@NotNullable Observable<R> lifecycle,
                                                                @NotNullable final R event) {
        Preconditions.checkNotNull(lifecycle, "lifecycle == null");
        Preconditions.checkNotNull(event, "event == null");
        return new LifecycleTransformer<T>(lifecycle.filter(new ThrowingPredicate<R>() {
            @Override
            public boolean test(R lifecycleEvent) {
                return lifecycleEvent.equals(event);
            }
        }));
    }
}
