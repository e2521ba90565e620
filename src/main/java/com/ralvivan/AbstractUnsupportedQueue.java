/*
 * Base for queue types whose two offer overloads are final and always throw
 * UnsupportedOperationException, so subclasses can never accept offered values.
 */
package com.ralvivan;

public abstract class AbstractUnsupportedQueue<T> implements QueueDisposable<T> {

    @Override
    public final boolean offer(T value) {
        throw new UnsupportedOperationException("Should not be called");
    }

    @Override
    public final boolean offer(T v1, T v2) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
