/*
 * Gives single-result sources a shared entry point and a takeUntil that races this source against
 * another through one TakeUntilGate. subscribe checks the observer for null and hands it to
 * subscribeActual. In takeUntil, the disposables of both sources go into the gate, and only a
 * signal for which the gate's end or endWithError returns true reaches the observer.
 */
package com.ralvivan;

/**
 * Base of the sources of one value or an error; subclasses deliver to subscribeActual.
 */
public abstract class Flow<T> implements MaybeSource<T> {

    @Override
    public final void subscribe(MaybeObserver<? super T> observer) {
        ObjectHelper.requireNonNull(observer, "observer is null");
        subscribeActual(observer);
    }

    public abstract void subscribeActual(@NonNull2 MaybeObserver<? super T> observer);

    /**
     * This value unless other gives one first (then it fails with CancellationException) or fails
     * first (then it fails with that error).
     */
    public final Flow<T> takeUntil(final MaybeSource<?> other) {
        final Flow<T> upstream = this;
        return new Flow<T>() {
            @Override
            public void subscribeActual(final MaybeObserver<? super T> observer) {
                final TakeUntilGate gate = new TakeUntilGate();
                // The observer receives the same gate that both sources' disposables are added to.
                observer.onSubscribe(gate);
                other.subscribe(new MaybeObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        gate.add(d);
                    }

                    @Override
                    public void onSuccess(Object value) {
                        // other's value itself is not passed on; winning the race turns it into a
                        // CancellationException.
                        if (gate.end()) {
                            observer.onError(new java.util.concurrent.CancellationException());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (gate.endWithError(e)) {
                            observer.onError(e);
                        }
                    }
                });
                // If the gate is already disposed when other's subscribe returns, this source is
                // never subscribed.
                if (gate.isDisposed()) {
                    return;
                }
                upstream.subscribe(new MaybeObserver<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        gate.add(d);
                    }

                    @Override
                    public void onSuccess(T t) {
                        if (gate.end()) {
                            observer.onSuccess(t);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (gate.endWithError(e)) {
                            observer.onError(e);
                        }
                    }
                });
            }
        };
    }
}
