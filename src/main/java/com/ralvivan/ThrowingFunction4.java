/*
 * Four-argument function whose apply may throw any checked Exception.
 */
package com.ralvivan;

public interface ThrowingFunction4<T1, T2, T3, T4, R> {
    @NonNull2
    R apply(@NonNull2 T1 t1, @NonNull2 T2 t2, @NonNull2 T3 t3, @NonNull2 T4 t4) throws Exception;
}
