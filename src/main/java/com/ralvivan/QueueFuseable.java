/*
 * Contract for a source that negotiates a fusion mode, reports empty, complete and error states,
 * and subscribes an observer with an item.
 */
package com.ralvivan;

public interface QueueFuseable<T, U extends Object> {

    int requestFusion(int mode);

    boolean isEmpty();

    boolean isComplete();

    boolean isError();

    Throwable getError();

    void subscribeActual(EventObserver<? super U> obj, T item);

}
