package com.ralvivan;

import android.widget.Adapter;

/**
 * Static factory methods for creating observables of {@link Adapter} instances.
 */
public final class RxAdapter {
    @NonNull
    @CheckResult
    public static <T extends Adapter> BaseObservable<T> selectionsOf(@NonNull T adapter) {
        // A null adapter fails here with "adapter == null" before any observable is built. Each
        // call returns a new AdapterObservable.
        MainThreadPreconditions.requireNonNull(adapter, "adapter == null");
        return new AdapterObservable<>(adapter);
    }

    public RxAdapter() {
        throw new AssertionError("No instances.");
    }
}
