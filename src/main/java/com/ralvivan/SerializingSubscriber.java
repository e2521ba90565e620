/*
 * Makes onNext, onError and onComplete calls from several threads reach downstream one at a time.
 * A caller that finds no delivery running sets emitting under the lock and delivers the signal
 * itself. Other callers add their signal to a queue, which is made when first needed, and the
 * delivering thread drains it in emitLoop. The first terminal signal sets done; later signals are
 * dropped, and an error among them goes to RxJavaPlugins. Requests and cancels go straight to
 * upstream.
 */
package com.ralvivan;

/**
 * Hands the signals of several threads on to downstream one at a time and in order; a signal that comes
 * while another is being delivered waits in a queue.
 */
public final class SerializingSubscriber<T> implements FlowableSubscriber<T>, Subscription {

    final Subscriber<? super T> downstream;
    Subscription upstream;
    boolean emitting;
    NotificationQueue<Object> queue;
    volatile boolean done;

    public SerializingSubscriber(Subscriber<? super T> downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onSubscribe(Subscription s) {
        // Only a subscription that passes validate against the current upstream is kept, and
        // downstream then sees this object as its subscription.
        if (SubscriptionHelper.validate(this.upstream, s)) {
            this.upstream = s;
            downstream.onSubscribe(this);
        }
    }

    @Override
    public void onNext(T t) {
        if (!offerOrStart(NotificationLite.next(t))) {
            return;
        }
        downstream.onNext(t);
        emitLoop();
    }

    @Override
    public void onError(Throwable t) {
        // done is checked here and again inside the lock, so of two racing terminal signals only
        // the first reaches downstream.
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        synchronized (this) {
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            if (emitting) {
                queue().add(NotificationLite.error(t));
                return;
            }
            emitting = true;
        }
        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            if (emitting) {
                queue().add(NotificationLite.complete());
                return;
            }
            emitting = true;
        }
        downstream.onComplete();
    }

    /** Queues o if another signal is being delivered; true when the caller delivers it. */
    boolean offerOrStart(Object o) {
        if (done) {
            return false;
        }
        synchronized (this) {
            if (done) {
                return false;
            }
            if (emitting) {
                queue().add(o);
                return false;
            }
            emitting = true;
        }
        return true;
    }

    NotificationQueue<Object> queue() {
        NotificationQueue<Object> q = queue;
        if (q == null) {
            // Starts with 4 slots; every caller already holds the lock.
            q = new NotificationQueue<Object>(4);
            queue = q;
        }
        return q;
    }

    void emitLoop() {
        for (;;) {
            NotificationQueue<Object> q;
            synchronized (this) {
                // The whole queue is taken and replaced by null, so signals added during this
                // batch land in a new queue for the next pass. A true result from accept ends the
                // loop with emitting still set.
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }
            if (q.accept(downstream)) {
                return;
            }
        }
    }

    @Override
    public void request(long n) {
        upstream.request(n);
    }

    @Override
    public void cancel() {
        upstream.cancel();
    }
}
