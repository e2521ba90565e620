/*
 * Gives access to the Publisher behind the implementing object.
 */
package com.ralvivan;

public interface HasSource<T> {
    Publisher<T> source();
}
