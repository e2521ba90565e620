/*
 * Consumes a value with a body that may throw checked exceptions. UsingCompletable releases its
 * resource through it.
 */
package com.ralvivan;

public interface ThrowingConsumer<T> {

    void accept(T t) throws Exception;
}
