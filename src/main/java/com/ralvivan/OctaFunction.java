package com.ralvivan;

/**
 * Function of eight arguments, all marked NonNull2, that returns a NonNull2 result.
 */
public interface OctaFunction<T1, T2, T3, T4, T5, T6, T7, T8, R> {
    /**
     * Calculate a value based on the input values.
     *
     * @param t1 the first value
     * @param t2 the second value
     * @param t3 the third value
     * @param t4 the fourth value
     * @param t5 the fifth value
     * @param t6 the sixth value
     * @param t7 the seventh value
     * @param t8 the eighth value
     * @return the result value
     * @throws Exception if the implementation wants to throw a checked exception
     */
    @NonNull2
    R apply(@NonNull2 T1 t1, @NonNull2 T2 t2, @NonNull2 T3 t3, @NonNull2 T4 t4, @NonNull2 T5 t5, @NonNull2 T6 t6, @NonNull2 T7 t7, @NonNull2 T8 t8) throws Exception;
}
