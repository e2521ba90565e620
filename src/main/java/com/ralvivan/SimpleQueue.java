package com.ralvivan;

/**
 * The queue operations the fused operators use.
 */
public interface SimpleQueue<T> {

    boolean offer(@NonNull2 T value);

    boolean offer(@NonNull2 T v1, @NonNull2 T v2);

    @Nullable
    T poll() throws Exception;

    boolean isEmpty();

    void clear();
}
