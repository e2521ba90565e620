package com.ralvivan;

/**
 * Makes the queue of a prefetching operator: a positive hint bounds it, a negative one leaves it unbounded.
 */
public final class QueueFactory {

    private QueueFactory() {
        throw new IllegalStateException("No instances!");
    }

    public static <T> SimpleQueue<T> create(int capacityHint) {
        return new SpscArrayQueue<T>(capacityHint < 0 ? Integer.MAX_VALUE : capacityHint);
    }
}
