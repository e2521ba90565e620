package com.ralvivan;

/**
 * Convenience interface to specify how to create a Rx source.
 */
public interface SourceProvider2<T> {

    /**
     * @return The source observable.
     */
    Observable<T> source();
}
