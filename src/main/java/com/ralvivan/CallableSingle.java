package com.ralvivan;

import java.util.concurrent.Callable;

/**
 * call() and the subscription path run the callable the same way, with the same null check on its
 * result.
 */
public final class CallableSingle<T> extends ct0<T> implements Callable<T> {
    public final Callable<? extends T> source;

    public CallableSingle(Callable<? extends T> source) {
        this.source = source;
    }

    @Override
    public T call() throws Exception {
        return nw0.g(source.call(), "The callable returned a null value");
    }

    @Override
    public void l6(bd2<? super T> subscriber) {
        ej1<T> deferredSubscriber = new ej1<T>(subscriber);
        // The subscriber gets its handle before the callable runs, so the value or error always
        // arrives after that.
        subscriber.j(deferredSubscriber);

        T value;

        try {
            value = nw0.g(source.call(), "The callable returned a null value");
        } catch (Throwable ex) {
            gv0.b(ex);
            subscriber.a(ex);
            return;
        }
        deferredSubscriber.f(value);
    }
}
