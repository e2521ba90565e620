package com.ralvivan;

/**
 * Represents a predicate (boolean-valued function) of two arguments.
 */
public interface BiPredicate<T1, T2> {

    /**
     * Evaluates this predicate on the given arguments.
     *
     * @param t The first input argument
     * @param u The second input argument
     *
     * @return {@code true} if the input arguments match the predicate,
     * otherwise {@code false}
     *
     * @throws Exception on error
     */
    boolean test(@NonNullHint T1 t, @NonNullHint T2 u) throws Exception;
}
