package com.ralvivan;

/**
 * Three-argument function whose apply may throw any exception, checked ones included.
 */
public interface Function3Throwing<T1, T2, T3, R> {

    /**
     * Calculate a value based on the input arguments.
     *
     * @param t1 the first argument
     * @param t2 the second argument
     * @param t3 the third argument
     * @return the result of the function
     * @throws Exception on error
     */
    @NonNull2
    R apply(@NonNull2 T1 t1, @NonNull2 T2 t2, @NonNull2 T3 t3) throws Exception;
}
