package com.ralvivan;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscribes to the source only once and replays its terminal event
 * to every observer, including those that arrive after termination.
 */
public final class fy0 extends Completable implements CallbackObserver {

    public final EventConsumer source;

    /**
     * Copy-on-write array. TERMINATED and EMPTY_SUBSCRIBERS are both empty and are told apart only
     * by identity.
     */
    public final AtomicReference<a[]> subscribers;

    public final AtomicBoolean done;

    public Throwable error;

    public static final a[] EMPTY_SUBSCRIBERS = new a[0];

    public static final a[] TERMINATED = new a[0];

    public fy0(EventConsumer source) {
        this.source = source;
        this.subscribers = new AtomicReference<a[]>(EMPTY_SUBSCRIBERS);
        this.done = new AtomicBoolean();
    }

    @Override
    public void subscribeActual(CallbackObserver observer) {
        a ps = new a(observer);
        observer.onSubscribe(ps);
        // The done flag makes only the first observer that gets registered subscribe to the
        // source.
        if (addSubscriber(ps)) {
            // An observer that disposed itself inside onSubscribe is removed again, but it can
            // still trigger the one-time source subscription.
            if (ps.isDisposed()) {
                removeSubscriber(ps);
            }
            if (done.compareAndSet(false, true)) {
                source.accept(this);
            }
        } else {
            // Late arrivals get the stored event. error is written before the atomic swap to
            // TERMINATED, so a reader that sees TERMINATED also sees the error.
            Throwable e = error;
            if (e != null) {
                observer.onError(e);
            } else {
                observer.onComplete();
            }
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        error = e;
        for (a ps : subscribers.getAndSet(TERMINATED)) {
            // The AtomicBoolean flag of an entry marks it as disposed; disposed observers receive
            // nothing.
            if (!ps.get()) {
                ps.downstream.onError(e);
            }
        }
    }

    @Override
    public void onComplete() {
        for (a ps : subscribers.getAndSet(TERMINATED)) {
            if (!ps.get()) {
                ps.downstream.onComplete();
            }
        }
    }

    public boolean addSubscriber(a ps) {
        for (;;) {
            a[] current = subscribers.get();
            if (current == TERMINATED) {
                return false;
            }
            int n = current.length;
            a[] updated = new a[n + 1];
            System.arraycopy(current, 0, updated, 0, n);
            updated[n] = ps;
            if (subscribers.compareAndSet(current, updated)) {
                return true;
            }
        }
    }

    public void removeSubscriber(a ps) {
        for (;;) {
            a[] current = subscribers.get();
            int n = current.length;
            // An empty array, including TERMINATED, has nothing to remove and is never replaced
            // here.
            if (n == 0) {
                break;
            }
            int j = -1;
            for (int i = 0; i < n; i++) {
                if (current[i] == ps) {
                    j = i;
                    break;
                }
            }
            if (j < 0) {
                break;
            }

            a[] updated;
            if (n == 1) {
                updated = EMPTY_SUBSCRIBERS;
            } else {
                updated = new a[n - 1];
                System.arraycopy(current, 0, updated, 0, j);
                System.arraycopy(current, j + 1, updated, j, n - j - 1);
            }
            // Another thread changed the array in between, so the loop retries on the fresh copy.
            if (subscribers.compareAndSet(current, updated)) {
                break;
            }
        }
    }

    /**
     * The boolean value is the disposed flag; compareAndSet makes removal happen at most once.
     */
    public final class a extends AtomicBoolean implements Disposable {
        public static final long serialVersionUID = 8943152917179642732L;

        public final CallbackObserver downstream;

        public a(CallbackObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public boolean isDisposed() {
            return get();
        }

        @Override
        public void dispose() {
            if (compareAndSet(false, true)) {
                removeSubscriber(this);
            }
        }
    }
}
