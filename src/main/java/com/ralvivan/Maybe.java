/*
 * Base of sources with at most one value. subscribe rejects a null observer and hands it to
 * subscribeActual. takeUntil wraps this source so that it races another source, with one
 * TakeUntilGate shared by both inner subscriptions. Each terminal signal reaches the observer only
 * when the gate's end or endWithError returns true.
 */
package com.ralvivan;

/**
 * Base of the sources of at most one value; subclasses deliver to subscribeActual.
 */
public abstract class Maybe<T> implements ObservableSource2<T> {

    @Override
    public final void subscribe(MaybeObserver2<? super T> observer) {
        ObjectHelper.requireNonNull(observer, "observer is null");
        subscribeActual(observer);
    }

    public abstract void subscribeActual(@NonNull2 MaybeObserver2<? super T> observer);

    /** This value, or completion without it once other gives a value or completes; other's error fails it. */
    public final Maybe<T> takeUntil(final ObservableSource2<?> other) {
        final Maybe<T> upstream = this;
        return new Maybe<T>() {
            @Override
            public void subscribeActual(final MaybeObserver2<? super T> observer) {
                final TakeUntilGate gate = new TakeUntilGate();
                // Both inner subscriptions add their Disposables to this gate, which is the one
                // handed to the observer.
                observer.onSubscribe(gate);
                // other is subscribed before upstream. If the gate already reports disposed
                // afterwards, the return below skips upstream entirely.
                other.subscribe(new MaybeObserver2<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        gate.add(d);
                    }

                    @Override
                    public void onSuccess(Object value) {
                        // A value from other is treated as completion, so the observer completes
                        // without a value.
                        onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (gate.endWithError(e)) {
                            observer.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (gate.end()) {
                            observer.onComplete();
                        }
                    }
                });
                if (gate.isDisposed()) {
                    return;
                }
                upstream.subscribe(new MaybeObserver2<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        gate.add(d);
                    }

                    @Override
                    public void onSuccess(T t) {
                        // Upstream's value is passed on only when the gate accepts it. other's
                        // signals go through the same gate, so the outcome depends on which side
                        // the gate lets end.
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

                    @Override
                    public void onComplete() {
                        if (gate.end()) {
                            observer.onComplete();
                        }
                    }
                });
            }
        };
    }
}
