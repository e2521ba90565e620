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

    /**
     * Emits what q holds to a while a requested it, then the terminal signal once qd is done and q is
     * empty (an error at once unless delayError); dispose is disposed of when it ends.
     */
    public static <T, U> void drainLoop(SimpleQueue<T> q, Subscriber<? super U> a, boolean delayError,
                                        Disposable dispose, QueueDrainSubscriber<?, T, U> qd) {
        int missed = 1;
        for (;;) {
            for (;;) {
                boolean d = qd.done;
                T v;
                try {
                    v = q.poll();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    v = null;
                }
                boolean empty = v == null;
                if (qd.cancelled) {
                    q.clear();
                    return;
                }
                if (d && (empty || !delayError) && qd.error != null) {
                    if (dispose != null) {
                        dispose.dispose();
                    }
                    q.clear();
                    a.onError(qd.error);
                    return;
                }
                if (d && empty) {
                    if (dispose != null) {
                        dispose.dispose();
                    }
                    a.onComplete();
                    return;
                }
                if (empty) {
                    break;
                }
                long r = qd.requested();
                if (r != 0L) {
                    if (qd.accept(a, v) && r != Long.MAX_VALUE) {
                        qd.produced(1);
                    }
                } else {
                    q.clear();
                    if (dispose != null) {
                        dispose.dispose();
                    }
                    a.onError(new QueueFullException("Could not emit value due to lack of requests."));
                    return;
                }
            }
            missed = qd.leave(-missed);
            if (missed == 0) {
                break;
            }
        }
    }
}
