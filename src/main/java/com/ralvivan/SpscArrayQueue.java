package com.ralvivan;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A queue of at most capacity items: offer answers false when it is full.
 */
public final class SpscArrayQueue<T> extends LinkedQueue<T> {

    public SpscArrayQueue(int capacity) {
        super(new LinkedBlockingQueue<T>(Math.max(1, capacity)));
    }
}
