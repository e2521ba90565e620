/*
 * Adapts a pair of consumers into an observer for a single result, keeping the upstream Disposable
 * in the inherited atomic reference. onSubscribe stores it once, dispose and isDisposed act on
 * that reference, and either terminal callback first marks it DISPOSED and then runs its consumer,
 * sending non-fatal consumer failures to RxJavaPlugins.onError.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;

public final class ConsumerSingleObserver<T> extends AtomicReference<Disposable>
        implements MaybeObserver<T>, Disposable, LambdaConsumerIntrospection {

    public static final long    serialVersionUID = -7012088219455310787L;
    public final  ThrowingConsumer<? super Throwable> onErrorConsumer;
    public final  ThrowingConsumer<? super T>         onSuccessConsumer;

    public ConsumerSingleObserver(ThrowingConsumer<? super T> onSuccessConsumer, ThrowingConsumer<? super Throwable> onErrorConsumer) {
        this.onSuccessConsumer = onSuccessConsumer;
        this.onErrorConsumer = onErrorConsumer;
    }

    @Override
    public void onError(Throwable t) {
        // Marked before the consumer runs, so isDisposed already reports true inside the callback;
        // lazySet only swaps the reference and does not call dispose on the stored upstream.
        lazySet(DisposableHelper.DISPOSED);
        try {
            onErrorConsumer.accept(t);
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            // The original error and the consumer's own failure are reported together in one
            // CompositeException.
            RxJavaPlugins.onError(new CompositeException(t, ex));
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        DisposableHelper.setOnce(this, d);
    }

    @Override
    public boolean hasCustomOnError() {
        // Compared by identity against the shared placeholder consumer.
        return onErrorConsumer != Functions.ON_ERROR_MISSING;
    }

    @Override
    public boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }

    @Override
    public void onSuccess(T value) {
        lazySet(DisposableHelper.DISPOSED);
        try {
            onSuccessConsumer.accept(value);
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            RxJavaPlugins.onError(ex);
        }
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

}
