/*
 * Puts a plain Queue behind SimpleQueue, passing each offered element through
 * ObjectHelper.requireNonNull first. The public constructor backs it with a ConcurrentLinkedQueue,
 * and the package-private one lets subclasses supply their own queue.
 */
package com.ralvivan;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * An unbounded queue that several producers may offer to; subclasses hand in another backing queue.
 */
public class LinkedQueue<T> implements SimpleQueue<T> {

    final Queue<T> queue;

    public LinkedQueue() {
        this(new ConcurrentLinkedQueue<T>());
    }

    LinkedQueue(Queue<T> queue) {
        this.queue = queue;
    }

    @Override
    public boolean offer(T value) {
        return queue.offer(ObjectHelper.requireNonNull(value, "Null is not a valid element"));
    }

    @Override
    public boolean offer(T v1, T v2) {
        // Not atomic: when v1 is refused, v2 is never offered. When v1 is accepted but v2 is
        // refused, v1 stays queued and false is returned.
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
