/*
 * Runs the wrapped Callable once per subscriber and emits its non-null result, or what it throws,
 * as a one-value Flowable; call() returns the same value synchronously.
 */
package com.ralvivan;

import java.util.concurrent.Callable;

public final class CallableSingle<T> extends Flowable<T> implements Callable<T> {
    public final Callable<? extends T> source;

    public CallableSingle(Callable<? extends T> source) {
        this.source = source;
    }

    @Override
    public T call() throws Exception {
        return ObjectHelper.requireNonNull(source.call(), "The callable returned a null value");
    }

    @Override
    public void subscribeActual(Subscriber<? super T> subscriber) {
        DeferredScalarSubscription<T> deferredSubscriber = new DeferredScalarSubscription<T>(subscriber);
        subscriber.onSubscribe(deferredSubscriber);

        T value;

        try {
            value = ObjectHelper.requireNonNull(source.call(), "The callable returned a null value");
        } catch (Throwable ex) {
            // Fatal errors are rethrown here; any other failure, including a null result, goes to
            // onError instead of completing.
            Exceptions.throwIfFatal(ex);
            subscriber.onError(ex);
            return;
        }
        deferredSubscriber.complete(value);
    }
}
