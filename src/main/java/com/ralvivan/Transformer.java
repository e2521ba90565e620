/*
 * Function that turns an upstream Flow into a result of type R, both marked @NotNull.
 */
package com.ralvivan;

public interface Transformer<T, R> {
    @NotNull
    R apply(@NotNull Flow<T> upstream);
}
