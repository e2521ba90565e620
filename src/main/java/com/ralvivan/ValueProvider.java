/*
 * Generic supplier interface whose get method returns a value of type T.
 */
package com.ralvivan;

public interface ValueProvider<T> {
    T get();
}
