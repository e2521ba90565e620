package com.ralvivan;

/**
 * Provides access to the upstream source.
 *
 * @param <T> the value type emitted
 */
public interface SourceSupplier2<T> {

    /**
     * Returns the upstream source this type reads from.
     */
    ObservableSource4<T> source();

}
