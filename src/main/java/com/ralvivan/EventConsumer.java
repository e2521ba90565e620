/*
 * Callback interface that receives a CallbackObserver, annotated as non-null, through accept.
 */
package com.ralvivan;

public interface EventConsumer {
    void accept(@NonNull2 CallbackObserver observer);
}
