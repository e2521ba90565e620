/*
 * Delivers at most one value or terminal signal to an EventObserver, keeping its state as bit
 * flags in the int it inherits from NonOfferingQueue. Without fusion, onNext2 passes the value
 * straight on and then completes. After requestFusion accepts mode 2, the value is stored, the
 * state becomes HAS_VALUE, and downstream receives onNext(null) and must fetch the value with
 * poll. Once any of HAS_VALUE, TERMINATED, DISPOSED or CONSUMED is set, later signals do nothing,
 * and a late error goes to RxJavaPlugins.
 */
package com.ralvivan;

/**
 * Holds at most one value for a downstream observer and supports queue fusion.
 */
public class SingleValueSubscription<T> extends NonOfferingQueue<T>  {
    private static final long serialVersionUID = -5502432239815349361L;
    static final int TERMINATED = 2;
    static final int DISPOSED = 4;
    static final int AWAITING_VALUE = 8;
    static final int HAS_VALUE = 16;
    static final int CONSUMED = 32;
    final EventObserver<? super T> observer;
    T value;
    public SingleValueSubscription(EventObserver<? super T> downstream) {
        this.observer = downstream;
    }

    public final void onNext2(T value) {
        int state = get();
        if ((state & (HAS_VALUE | TERMINATED | DISPOSED | CONSUMED)) != 0) {
            return;
        }
        EventObserver<? super T> downstream = observer;
        // The state equals AWAITING_VALUE only after requestFusion chose mode 2. The value then
        // stays in the field until poll takes it and sets CONSUMED.
        if (state == AWAITING_VALUE) {
            this.value = value;
            lazySet(HAS_VALUE);
            downstream.onNext(null);
        } else {
            lazySet(TERMINATED);
            downstream.onNext(value);
        }
        // onComplete is skipped if downstream disposed during onNext.
        if (get() != DISPOSED) {
            downstream.onComplete();
        }
    }

    public final void onError2(Throwable t) {
        int state = get();
        if ((state & (HAS_VALUE | TERMINATED | DISPOSED | CONSUMED)) != 0) {
            RxJavaPlugins.onError(t);
            return;
        }
        lazySet(TERMINATED);
        observer.onError(t);
    }

    public final void complete() {
        int state = get();
        if ((state & (HAS_VALUE | TERMINATED | DISPOSED | CONSUMED)) != 0) {
            return;
        }
        lazySet(TERMINATED);
        observer.onComplete();
    }


    @Override
    public final int requestFusion(int mode) {
        if ((mode & 2) != 0) {
            lazySet(AWAITING_VALUE);
            return 2;
        }
        return 0;
    }

    @Nullable
    @Override
    public final T poll() throws Exception {
        if (get() == HAS_VALUE) {
            T v = value;
            value = null;
            lazySet(CONSUMED);
            return v;
        }
        return null;
    }

    @Override
    public final boolean isEmpty() {
        return get() != HAS_VALUE;
    }

    @Override
    public final void clear() {
        lazySet(CONSUMED);
        value = null;
    }

    public final boolean tryDispose() {
        // True only for the caller whose call first set DISPOSED.
        return getAndSet(DISPOSED) != DISPOSED;
    }

    @Override
    public void dispose() {
        set(DISPOSED);
        value = null;
    }

    @Override
    public final boolean isDisposed() {
        return get() == DISPOSED;
    }
}
