/*
 * Caches a single terminal event from a source and replays it to every observer. The first
 * observer's subscription triggers one source.accept(this), guarded by done, and this object then
 * acts as the source's own observer. Observers are tracked in a copy-on-write array held in an
 * AtomicReference. onError and onComplete swap that array for the TERMINATED sentinel and deliver
 * the event to each entry that is not disposed. Observers arriving after the swap fail
 * addSubscriber and receive the stored error or completion at once.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscribes to the source only once and replays its terminal event
 * to every observer, including those that arrive after termination.
 */
public final class CompletableCache extends Completable implements CallbackObserver {

    public final EventConsumer source;

    /**
     * Copy-on-write array of current observers. It is replaced whole by CAS, never changed in
     * place, and set to TERMINATED once the source signals.
     */
    public final AtomicReference<CacheDisposable[]> subscribers;

    /**
     * Set by the first subscriber so that source.accept runs at most once, however many observers
     * subscribe concurrently.
     */
    public final AtomicBoolean done;

    /**
     * Written before the array swap in onError. A reader that has seen TERMINATED then reads it,
     * and null means completion.
     */
    public Throwable error;

    public static final CacheDisposable[] EMPTY_SUBSCRIBERS = new CacheDisposable[0];

    /**
     * Compared by identity, not by length: EMPTY_SUBSCRIBERS means no observers yet, while
     * TERMINATED means the event was delivered. Because it is empty, removeSubscriber also exits
     * at once after termination.
     */
    public static final CacheDisposable[] TERMINATED = new CacheDisposable[0];

    public CompletableCache(EventConsumer source) {
        this.source = source;
        this.subscribers = new AtomicReference<CacheDisposable[]>(EMPTY_SUBSCRIBERS);
        this.done = new AtomicBoolean();
    }

    @Override
    public void subscribeActual(CallbackObserver observer) {
        CacheDisposable ps = new CacheDisposable(observer);
        // onSubscribe comes first so the observer holds its disposable before any terminal event
        // can reach it.
        observer.onSubscribe(ps);
        if (addSubscriber(ps)) {
            // The observer may have disposed inside onSubscribe, before it was added. Removal in
            // dispose then found nothing, so the entry is removed here.
            if (ps.isDisposed()) {
                removeSubscriber(ps);
            }
            // Only the winner of this CAS subscribes to the source. A first observer that has
            // already disposed still triggers the subscription.
            if (done.compareAndSet(false, true)) {
                source.accept(this);
            }
        } else {
            // The array was already TERMINATED, so the cached outcome is replayed directly.
            Throwable e = error;
            if (e != null) {
                observer.onError(e);
            } else {
                observer.onComplete();
            }
        }
    }

    /**
     * The upstream disposable is not kept, so disposing observers never cancels the source.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        error = e;
        // getAndSet hands the observer array to one terminal call only, and it makes later
        // addSubscriber calls fail.
        for (CacheDisposable ps : subscribers.getAndSet(TERMINATED)) {
            // A true flag means the observer disposed, so it gets no event.
            if (!ps.get()) {
                ps.downstream.onError(e);
            }
        }
    }

    @Override
    public void onComplete() {
        for (CacheDisposable ps : subscribers.getAndSet(TERMINATED)) {
            if (!ps.get()) {
                ps.downstream.onComplete();
            }
        }
    }

    /**
     * Retries until its enlarged copy is installed by CAS. Once TERMINATED is seen it returns
     * false without adding, and the caller replays instead. Each add copies the whole array.
     */
    public boolean addSubscriber(CacheDisposable ps) {
        for (;;) {
            CacheDisposable[] current = subscribers.get();
            if (current == TERMINATED) {
                return false;
            }
            int n = current.length;
            CacheDisposable[] updated = new CacheDisposable[n + 1];
            System.arraycopy(current, 0, updated, 0, n);
            updated[n] = ps;
            if (subscribers.compareAndSet(current, updated)) {
                return true;
            }
        }
    }

    /**
     * Removes by identity using the same CAS retry loop; an absent entry or an empty array ends
     * the loop. Example: removing index 1 from three entries copies index 0, then copies index 2
     * into slot 1.
     */
    public void removeSubscriber(CacheDisposable ps) {
        for (;;) {
            CacheDisposable[] current = subscribers.get();
            int n = current.length;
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

            CacheDisposable[] updated;
            // Going back to the shared empty array lets the state compare equal to
            // EMPTY_SUBSCRIBERS again.
            if (n == 1) {
                updated = EMPTY_SUBSCRIBERS;
            } else {
                updated = new CacheDisposable[n - 1];
                System.arraycopy(current, 0, updated, 0, j);
                System.arraycopy(current, j + 1, updated, j, n - j - 1);
            }
            if (subscribers.compareAndSet(current, updated)) {
                break;
            }
        }
    }

    /**
     * Per-observer handle whose boolean value is the disposed flag. The CAS in dispose makes
     * removal happen only once, even if dispose is called repeatedly.
     */
    public final class CacheDisposable extends AtomicBoolean implements Disposable {
        public static final long serialVersionUID = 8943152917179642732L;

        public final CallbackObserver downstream;

        public CacheDisposable(CallbackObserver downstream) {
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
