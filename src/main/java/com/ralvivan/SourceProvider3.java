/*
 * Supplies a MaybeSource of T each time source is called.
 */
package com.ralvivan;

public interface SourceProvider3<T> {
    MaybeSource<T> source();
}
