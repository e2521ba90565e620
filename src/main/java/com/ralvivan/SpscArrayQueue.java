package com.ralvivan;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A queue of at most capacity items.
 */
public final class SpscArrayQueue<T> implements SimpleQueue<T> {

    final LinkedBlockingQueue<T> queue;

    public SpscArrayQueue(int capacity) {
        queue = new LinkedBlockingQueue<T>(Math.max(1, capacity));
    }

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
