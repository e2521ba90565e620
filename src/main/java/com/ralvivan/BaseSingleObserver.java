package com.ralvivan;

/**
 * A base observer that holds a pending value and emits it to the downstream when the upstream
 * completes.
 *
 * @param <T> the upstream value type
 * @param <R> the output value
 */
public abstract class BaseSingleObserver<T, R> extends SingleValueSubscription<R> implements EventObserver<T> {

    public static final long serialVersionUID = -266195175408988651L;

    /** The upstream disposable. */
    public Disposable upstream;

    /**
     * Construct a BaseSingleObserver by wrapping the given observer.
     * @param actual the downstream observer
     */
    public BaseSingleObserver(EventObserver<? super R> actual) {
        super(actual);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Sets the value to null and calls {@link #onError2(Throwable)}.
     */
    @Override
    public void onError(Throwable e) {
        // The cached value is cleared so it is never emitted after an error.
        value = null;
        onError2(e);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Calls {@link #onNext2(Object)} if a value has been cached or {@link #complete()} if no
     * value available.
     */
    @Override
    public void onComplete() {
        // The value is cleared before emitting so it is delivered at most once. With no value, the
        // observer completes empty.
        R v = value;
        if (v != null) {
            value = null;
            onNext2(v);
        } else {
            complete();
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Only the first valid Disposable is kept. Downstream receives this observer as its
        // handle.
        if (DisposableHelper.validate(upstream, d)) {
            upstream = d;

            observer.onSubscribe(this);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        upstream.dispose();
    }
}
