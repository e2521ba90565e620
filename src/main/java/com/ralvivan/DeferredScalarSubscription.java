/*
 * Holds back a single value until a downstream request and the value have both arrived, then emits
 * it with onNext and, unless cancelled during that call, onComplete. The AtomicInteger state joins
 * a value bit (1) and a request bit (2), with CANCELLED and three fused states above them. request
 * and complete race on that state through compareAndSet, and whichever sees the other's bit
 * already set delivers. After requestFusion grants fusion, the consumer pulls the value through
 * poll, isEmpty and clear instead.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds back the one value a subscriber computes until it is both known (complete) and requested.
 */
public class DeferredScalarSubscription<T> extends AtomicInteger implements TypedSubscriber<T> {

    private static final long serialVersionUID = -2151279923272604993L;

    /**
     * Values 0 to 3 are bit combinations: bit 1 means a value is held, bit 2 means a request
     * arrived.
     */
    static final int NO_REQUEST_NO_VALUE = 0;
    static final int NO_REQUEST_HAS_VALUE = 1;
    static final int HAS_REQUEST_NO_VALUE = 2;
    static final int HAS_REQUEST_HAS_VALUE = 3;
    static final int CANCELLED = 4;
    static final int FUSED_EMPTY = 8;
    static final int FUSED_READY = 16;
    static final int FUSED_CONSUMED = 32;

    protected final Subscriber<? super T> downstream;

    protected T value;

    public DeferredScalarSubscription(Subscriber<? super T> downstream) {
        this.downstream = downstream;
    }

    @Override
    public final void request(long n) {
        if (SubscriptionHelper.validate(n)) {
            for (;;) {
                int state = get();
                // (state & ~1) is nonzero for every state but 0 and 1, so a repeated request, a
                // cancellation or fusion ends the call. For example, state 2 gives 2 & ~1 = 2.
                if ((state & ~NO_REQUEST_HAS_VALUE) != 0) {
                    return;
                }
                if (state == NO_REQUEST_HAS_VALUE) {
                    // The compareAndSet loses to a concurrent cancel. The value is cleared before
                    // onNext, so the subscription no longer holds it once delivered.
                    if (compareAndSet(NO_REQUEST_HAS_VALUE, HAS_REQUEST_HAS_VALUE)) {
                        T v = value;
                        if (v != null) {
                            value = null;
                            Subscriber<? super T> a = downstream;
                            a.onNext(v);
                            // A cancel made inside onNext stops onComplete from reaching that
                            // subscriber.
                            if (get() != CANCELLED) {
                                a.onComplete();
                            }
                        }
                    }
                    return;
                }
                // A failed compareAndSet means complete or cancel changed the state meanwhile, so
                // the loop rereads it.
                if (compareAndSet(NO_REQUEST_NO_VALUE, HAS_REQUEST_NO_VALUE)) {
                    return;
                }
            }
        }
    }

    /** Delivers v now if it was requested (or fused), else keeps it for the first request. */
    public final void complete(T v) {
        int state = get();
        for (;;) {
            if (state == FUSED_EMPTY) {
                value = v;
                lazySet(FUSED_READY);
                Subscriber<? super T> a = downstream;
                a.onNext(v);
                if (get() != CANCELLED) {
                    a.onComplete();
                }
                return;
            }
            // Every state but 0 and 2 ends here: 1 or 3 means a value already came, 4 is
            // cancelled, and 16 or 32 are fused states past empty.
            if ((state & ~HAS_REQUEST_NO_VALUE) != 0) {
                return;
            }
            if (state == HAS_REQUEST_NO_VALUE) {
                lazySet(HAS_REQUEST_HAS_VALUE);
                Subscriber<? super T> a = downstream;
                a.onNext(v);
                if (get() != CANCELLED) {
                    a.onComplete();
                }
                return;
            }
            // The value is stored before the compareAndSet publishes state 1, so a request that
            // sees state 1 finds it in the field.
            value = v;
            if (compareAndSet(NO_REQUEST_NO_VALUE, NO_REQUEST_HAS_VALUE)) {
                return;
            }
            // The compareAndSet fails when a request (state 2) or a cancel came in between. A
            // request makes the loop deliver through the state 2 branch, while a cancel drops the
            // stored value.
            state = get();
            if (state == CANCELLED) {
                value = null;
                return;
            }
        }
    }

    @Override
    public final int requestFusion(int mode) {
        // Fusion is granted only when the mode has bit 2; the reply is then 2, and 0 (no fusion)
        // otherwise.
        if ((mode & 2) != 0) {
            lazySet(FUSED_EMPTY);
            return 2;
        }
        return 0;
    }

    @Nullable
    @Override
    public final T poll() {
        // The value is handed out once: the state moves to FUSED_CONSUMED, so a second poll gets
        // null.
        if (get() == FUSED_READY) {
            lazySet(FUSED_CONSUMED);
            T v = value;
            value = null;
            return v;
        }
        return null;
    }

    @Override
    public final boolean isEmpty() {
        return get() != FUSED_READY;
    }

    @Override
    public final void clear() {
        lazySet(FUSED_CONSUMED);
        value = null;
    }

    @Override
    public void cancel() {
        set(CANCELLED);
        value = null;
    }

    public final boolean isCancelled() {
        return get() == CANCELLED;
    }

    @Override
    public final boolean offer(T t) {
        // Values enter only through complete, so the queue's offer methods are refused.
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean offer(T v1, T v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
