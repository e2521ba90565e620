package com.ralvivan;

/**
 * Turns a Completable upstream into the completable handed downstream.
 */
public interface CompletableTransformer {

    @NonNull
    EventConsumer apply(@NonNull Completable upstream);
}
