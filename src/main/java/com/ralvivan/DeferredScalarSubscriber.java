/*
 * Stores requested demand and the completion state in one atomic long. The top bit means the final
 * value is set, and the low 63 bits hold the outstanding demand. COMPLETE_MASK + 1 means the value
 * has already been emitted. complete and request race on this long, and whichever sees the other's
 * state delivers the value exactly once.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Relays the items of its upstream, then one last value (complete) that is held back until requested.
 * state is the upstream Subscription; produced counts the items relayed.
 */
public abstract class DeferredScalarSubscriber<T, R> extends AtomicLong implements FlowableSubscriber<T>, Subscription {

    private static final long serialVersionUID = 7917814472626990048L;

    static final long COMPLETE_MASK = Long.MIN_VALUE;
    static final long REQUEST_MASK = Long.MAX_VALUE;

    protected final Subscriber<? super R> downstream;

    protected Subscription state;

    protected R value;

    protected long produced;

    public DeferredScalarSubscriber(Subscriber<? super R> downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onSubscribe(Subscription s) {
        if (SubscriptionHelper.validate(this.state, s)) {
            this.state = s;
            downstream.onSubscribe(this);
        }
    }

    /**
     * Demand already used up by relayed items is subtracted first. For example, 3 requested and 1
     * produced leaves 2, so the value is emitted at once. With 0 left it is parked until a request
     * arrives.
     */
    protected final void complete(R n) {
        long p = produced;
        if (p != 0) {
            addProduced(-p);
        }
        for (;;) {
            long r = get();
            if ((r & COMPLETE_MASK) != 0) {
                return;
            }
            if ((r & REQUEST_MASK) != 0) {
                lazySet(COMPLETE_MASK + 1);
                downstream.onNext(n);
                downstream.onComplete();
                return;
            }
            value = n;
            if (compareAndSet(0, COMPLETE_MASK)) {
                return;
            }
            // The CAS failed because a request came in between, so the value is cleared and the
            // loop reads the state again.
            value = null;
        }
    }

    void addProduced(long n) {
        for (;;) {
            long r = get();
            // Unbounded demand is never reduced. Otherwise the new count is floored at 0 and the
            // complete bit is kept.
            if ((r & REQUEST_MASK) == REQUEST_MASK) {
                return;
            }
            long u = (r & REQUEST_MASK) + n;
            if (compareAndSet(r, (r & COMPLETE_MASK) | Math.max(0L, u))) {
                return;
            }
        }
    }

    @Override
    public final void request(long n) {
        if (SubscriptionHelper.validate(n)) {
            for (;;) {
                long r = get();
                if ((r & COMPLETE_MASK) != 0) {
                    // Only the request that moves a parked COMPLETE_MASK to COMPLETE_MASK + 1
                    // emits the value. Any later request fails this CAS and stops.
                    if (compareAndSet(COMPLETE_MASK, COMPLETE_MASK + 1)) {
                        downstream.onNext(value);
                        downstream.onComplete();
                    }
                    break;
                }
                long u = r + n;
                if (u < 0L) {
                    u = REQUEST_MASK;
                }
                if (compareAndSet(r, u)) {
                    state.request(n);
                    break;
                }
            }
        }
    }

    @Override
    public void cancel() {
        state.cancel();
    }
}
