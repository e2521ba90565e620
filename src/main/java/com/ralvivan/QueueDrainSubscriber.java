package com.ralvivan;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the subscribers that queue values of type U and emit them as V to actual, one drainer at a
 * time (enter), within what actual requested.
 */
public abstract class QueueDrainSubscriber<T, U, V> implements FlowableSubscriber<T> {

    protected final Subscriber<? super V> actual;
    protected final SimpleQueue<U> queue;

    protected volatile boolean cancelled;
    protected volatile boolean done;
    protected Throwable error;

    final AtomicInteger wip = new AtomicInteger();
    final AtomicLong requested = new AtomicLong();

    public QueueDrainSubscriber(Subscriber<? super V> actual, SimpleQueue<U> queue) {
        this.actual = actual;
        this.queue = queue;
    }

    /** True when the caller becomes the one drainer. */
    public final boolean enter() {
        return wip.getAndIncrement() == 0;
    }

    /** Marks m drain passes done; returns what is still missed. */
    public final int leave(int m) {
        return wip.addAndGet(m);
    }

    public final long requested() {
        return requested.get();
    }

    public final void requested(long n) {
        if (SubscriptionHelper.validate(n)) {
            SubscriptionHelper.add(requested, n);
        }
    }

    public final long produced(long n) {
        return requested.addAndGet(-n);
    }

    /** Emits value at once if nothing is queued and it was requested, else queues it and drains. */
    protected final void fastPathOrderedEmitMax(U value, boolean delayError, Disposable dispose) {
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            long r = requested.get();
            if (r != 0L) {
                if (queue.isEmpty()) {
                    if (accept(actual, value) && r != Long.MAX_VALUE) {
                        produced(1);
                    }
                    if (leave(-1) == 0) {
                        return;
                    }
                } else {
                    queue.offer(value);
                }
            } else {
                cancelled = true;
                dispose.dispose();
                actual.onError(new QueueFullException("Could not emit buffer due to lack of requests"));
                return;
            }
        } else {
            queue.offer(value);
            if (!enter()) {
                return;
            }
        }
        QueueFactory.drainLoop(queue, actual, delayError, dispose, this);
    }

    /** Emits value at once when no other drain runs and it was requested, else queues it and drains. */
    protected final void fastPathEmitMax(U value, boolean delayError, Disposable dispose) {
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            long r = requested.get();
            if (r != 0L) {
                if (accept(actual, value) && r != Long.MAX_VALUE) {
                    produced(1);
                }
                if (leave(-1) == 0) {
                    return;
                }
            } else {
                dispose.dispose();
                actual.onError(new QueueFullException("Could not emit buffer due to lack of requests"));
                return;
            }
        } else {
            queue.offer(value);
            if (!enter()) {
                return;
            }
        }
        QueueFactory.drainLoop(queue, actual, delayError, dispose, this);
    }

    /** Hands v to a; false when nothing was emitted. */
    public boolean accept(Subscriber<? super V> a, U v) {
        return false;
    }
}
