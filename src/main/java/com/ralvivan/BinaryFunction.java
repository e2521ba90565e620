package com.ralvivan;

/**
 * A functional interface that computes a value based on two input values.
 * @param <T1> the first value type
 * @param <T2> the second value type
 * @param <R> the result type
 */
public interface BinaryFunction<T1, T2, R> {
    /**
     * Calculate a value based on the input values.
     * @param t1 the first value
     * @param t2 the second value
     * @return the result value
     * @throws Exception on error
     */
    @NonNull2
    R apply(@NonNull2 T1 t1, @NonNull2 T2 t2) throws Exception;
}
