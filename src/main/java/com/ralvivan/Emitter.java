package com.ralvivan;

/**
 * Abstraction over a typed Rx-style emitter.
 *
 * @param <T> the value type to emit
 */
public interface Emitter<T> {

    /**
     * Emit a new value.
     * @param value the value to emit, not null
     */
    void onNext(@NonNull2 T value);

    /**
     * Signal an error.
     * @param error the error to signal, not null
     */
    void onError(@NonNull2 Throwable error);

    /**
     * Tries to signal an error.
     * @param t the throwable to signal, not null
     * @return the callback-specific return value
     */
    boolean tryOnError(@NonNull2 Throwable t);

    /**
     * Returns true if the emitter has been disposed.
     * @return true if the emitter has been disposed
     */
    boolean isDisposed();

    /**
     * Sets a Disposable on this emitter.
     * @param d the disposable, null is allowed
     */
    void setDisposable(@Nullable Disposable d);

    /**
     * Sets a Cancellable on this emitter.
     * @param c the cancellable resource, null is allowed
     */
    void setCancellable(@Nullable Cancellable c);
}
