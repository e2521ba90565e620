/*
 * Wraps a downstream ReactiveProcessor, forwarding state queries and subscriptions to it, and lets
 * one thread deliver signals at a time. A caller that finds emitting false under the lock claims
 * it and calls downstream outside the lock; a caller that finds it true appends a NotificationLite
 * event to the queue instead, which the emitting thread replays after onNext or onSubscribe
 * through drainQueue. Once onError or onComplete sets done, later items are dropped, later errors
 * go to RxJavaPlugins and new subscriptions are cancelled.
 */
package com.ralvivan;

/**
 * Serializes access to the Subscriber.onNext, onError and onComplete methods in a thread-safe manner.
 *
 *
 * @param <T> the value type
 */
public final class SerializedSubscriber<T> extends ReactiveProcessor<T> {
    /**
     * The actual subscriber to serialize Subscriber calls to.
     */
    public final ReactiveProcessor<T> downstream;

    /**
     * Indicates an emission is going on, guarded by this.
     */
    public boolean emitting;
    /**
     * If not null, it holds the missed NotificationLite events.
     */
    public NotificationQueue<Object> queue;
    /**
     * Indicates a terminal state, once true, the stream has stopped, guarded by this.
     */
    public volatile boolean done;

    /**
     * Construct an instance by wrapping the given subscriber.
     *
     * @param actual the subscriber, not null (not verified)
     */
    public SerializedSubscriber(ReactiveProcessor<T> actual) {
        this.downstream = actual;
    }

    @Override
    @Nullable
    public Throwable getError() {
        return downstream.getError();
    }

    @Override
    public boolean isDisposed() {
        return downstream.isDisposed();
    }

    @Override
    public boolean isTerminated() {
        return downstream.isTerminated();
    }

    @Override
    public boolean hasValue() {
        return downstream.hasValue();
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        downstream.subscribe(s);
    }

    /**
     * Takes the whole queue under the lock and replays it outside, looping until none is left;
     * emitting is cleared in the same locked step that sees no queue, so an event queued by
     * another thread is never left behind.
     */
    public void drainQueue() {
        while (true) {
            NotificationQueue<Object> q;

            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            q.accept(downstream);
        }
    }

    @Override
    public void onError(Throwable t) {
        // Unlocked fast path on the volatile flag; the check repeats under the lock because
        // another thread can terminate in between.
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        boolean reportError;
        synchronized (this) {
            if (done) {
                reportError = true;
            } else {
                done = true;

                if (emitting) {
                    NotificationQueue<Object> q = queue;
                    if (q == null) {
                        q = new NotificationQueue<>(4);
                        queue = q;
                    }
                    // Put at the front so a pending error reaches downstream ahead of items still
                    // waiting in the queue.
                    q.addFirst(NotificationLite.error(t));
                    return;
                }
                emitting = true;
                reportError = false;
            }
        }

        if (reportError) {
            RxJavaPlugins.onError(t);
            return;
        }
        // No drain follows: emitting was false, so the queue is empty, and with done set nothing
        // more can be queued.
        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        // Unlike onError, a repeated completion is ignored silently.
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;

            if (emitting) {
                NotificationQueue<Object> q = queue;
                if (q == null) {
                    q = new NotificationQueue<>(4);
                    queue = q;
                }
                q.add(NotificationLite.complete());
                return;
            }

            emitting = true;
        }

        downstream.onComplete();
    }

    @Override
    public void onNext(T t) {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }

            if (emitting) {
                NotificationQueue<Object> q = queue;
                if (q == null) {
                    q = new NotificationQueue<>(4);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }

            emitting = true;
        }

        downstream.onNext(t);

        // Replays events other threads queued while this call held emitting.
        drainQueue();
    }

    @Override
    public void onSubscribe(Subscription s) {
        boolean cancel;

        // After termination the incoming subscription is cancelled rather than passed downstream.
        if (done) {
            cancel = true;
        } else {
            synchronized (this) {
                if (done) {
                    cancel = true;
                } else {
                    if (emitting) {
                        NotificationQueue<Object> q = queue;
                        if (q == null) {
                            q = new NotificationQueue<>(4);
                            queue = q;
                        }
                        q.add(NotificationLite.subscription(s));
                        return;
                    }
                    emitting = true;
                    cancel = false;
                }
            }
        }
        if (cancel) {
            s.cancel();
        } else {
            downstream.onSubscribe(s);

            drainQueue();
        }
    }
}
