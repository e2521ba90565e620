package com.ralvivan;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * An unbounded queue that several producers may offer to.
 */
public final class LinkedQueue<T> implements SimpleQueue<T> {

    final ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<T>();

    @Override
    public boolean offer(T value) {
        return queue.offer(ObjectHelper.requireNonNull(value, "Null is not a valid element"));
    }

    @Override
    public boolean offer(T v1, T v2) {
        return offer(v1) && offer(v2);
    }

    @Nullable
    @Override
    public T poll() {
        return queue.poll();
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    @Override
    public void clear() {
        queue.clear();
    }
}
