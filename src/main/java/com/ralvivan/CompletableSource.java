package com.ralvivan;

/**
 * A source that only completes or fails.
 */
public interface CompletableSource {

    void subscribe(@NonNull2 CallbackObserver observer);
}
