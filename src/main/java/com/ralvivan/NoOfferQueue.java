/*
 * Base for subscribers that also carry an atomic integer counter; both offer overloads are final
 * and throw UnsupportedOperationException, so subclasses cannot enqueue through them.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class NoOfferQueue<T> extends AtomicInteger implements TypedSubscriber<T> {

    public static final long SERIAL_VERSION_ID = -6671519529404341862L;

    @Override
    public final boolean offer(T v1, T v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean offer(T v) {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
