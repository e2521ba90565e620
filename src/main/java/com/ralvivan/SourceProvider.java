package com.ralvivan;

/**
 * Provides a source event provider.
 * @param <T> the type of the events
 */
public interface SourceProvider<T> {
    /**
     * Returns a source event provider.
     * @return the source event stream.
     */
    Flowable<T> source2();
}
