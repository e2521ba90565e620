/*
 * Abstract push source whose operators are anonymous subclasses wrapping this flow: each
 * operator's subscribeActual subscribes an inner observer upstream and forwards the filtered or
 * transformed signals downstream. subscribe checks the observer and sends non-fatal failures of
 * subscribeActual to RxJavaPlugins before rethrowing them inside a NullPointerException. The
 * first-item operators share FirstObserver, toFlowable bridges to Subscriber demand through
 * LatestSubscription, and flatMapCompletable builds on that bridge. Inner observers keep a done
 * flag so signals after a terminal one are dropped or go to RxJavaPlugins.
 */
package com.ralvivan;

/**
 * Base of the push sources without back-pressure; subclasses deliver to subscribeActual.
 */
public abstract class Observable<T> implements ObservableSource4<T> {

    @Override
    public final void subscribe(EventObserver<? super T> observer) {
        // A null observer fails here, before subscribeActual runs.
        ObjectHelper.requireNonNull(observer, "observer is null");
        try {
            subscribeActual(observer);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            // throwIfFatal sees the error first; if it returns, the error goes to
            // RxJavaPlugins.onError and is then rethrown as the cause of a NullPointerException.
            Exceptions.throwIfFatal(e);
            RxJavaPlugins.onError(e);
            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(e);
            throw npe;
        }
    }

    /**
     * Subclasses deliver signals to observer here; subscribe only calls it with a non-null
     * observer.
     */
    public abstract void subscribeActual(@NonNull2 EventObserver<? super T> observer);

    /** The items that predicate accepts; an error of predicate ends the flow with it. */
    public final Observable<T> filter(final ThrowingPredicate<? super T> predicate) {
        final Observable<T> upstream = this;
        return new Observable<T>() {
            @Override
            public void subscribeActual(final EventObserver<? super T> observer) {
                upstream.subscribe(new EventObserver<T>() {
                    Disposable upstreamDisposable;
                    boolean done;

                    @Override
                    public void onSubscribe(Disposable d) {
                        upstreamDisposable = d;
                        // The upstream Disposable goes straight to the downstream, so disposing
                        // downstream disposes the source.
                        observer.onSubscribe(d);
                    }

                    @Override
                    public void onNext(T t) {
                        // After a predicate failure done is set, so later items are dropped.
                        if (done) {
                            return;
                        }
                        boolean pass;
                        try {
                            pass = predicate.test(t);
                        } catch (Throwable ex) {
                            Exceptions.throwIfFatal(ex);
                            // The source is disposed before the error goes down so it stops
                            // emitting; onError then sets done.
                            upstreamDisposable.dispose();
                            onError(ex);
                            return;
                        }
                        if (pass) {
                            observer.onNext(t);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A second terminal signal never reaches the observer; it goes to
                        // RxJavaPlugins instead.
                        if (done) {
                            RxJavaPlugins.onError(e);
                            return;
                        }
                        done = true;
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        if (!done) {
                            done = true;
                            observer.onComplete();
                        }
                    }
                });
            }
        };
    }

    /** The items until other emits one (then it completes) or fails (then it fails with that error). */
    public final Observable<T> takeUntil(final ObservableSource4<?> other) {
        final Observable<T> upstream = this;
        return new Observable<T>() {
            @Override
            public void subscribeActual(final EventObserver<? super T> observer) {
                // gate is the single Disposable the observer sees; it collects the Disposables of
                // both subscriptions, and a terminal signal goes down only when end or
                // endWithError returns true.
                final TakeUntilGate gate = new TakeUntilGate();
                // The observer gets the gate before either subscription exists, so it can dispose
                // before anything starts.
                observer.onSubscribe(gate);
                // other is subscribed first, so an item it emits at once can end the flow before
                // any source item is delivered.
                other.subscribe(new EventObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        gate.add(d);
                    }

                    @Override
                    public void onNext(Object value) {
                        if (gate.end()) {
                            observer.onComplete();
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
                        // other ended without an item: the items flow on until the source ends.
                    }
                });
                // When the gate is disposed by now, by the observer or through other's signals,
                // the source is never subscribed.
                if (gate.isDisposed()) {
                    return;
                }
                upstream.subscribe(new EventObserver<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        gate.add(d);
                    }

                    @Override
                    public void onNext(T t) {
                        // Items that arrive once the gate is disposed are dropped.
                        if (!gate.isDisposed()) {
                            observer.onNext(t);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both sides' terminal signals go through the same gate, so only the one
                        // it accepts reaches the observer.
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

    /** The first item as a Flow; a flow that ends empty fails with NoSuchElementException. */
    public final Flow<T> firstOrError() {
        final Observable<T> upstream = this;
        return new Flow<T>() {
            @Override
            public void subscribeActual(final MaybeObserver<? super T> observer) {
                upstream.subscribe(new FirstObserver<T>() {
                    @Override
                    void onStart(Disposable d) {
                        // Passing the upstream Disposable on lets the Flow's observer dispose the
                        // source.
                        observer.onSubscribe(d);
                    }

                    @Override
                    void onFirst(T t) {
                        observer.onSuccess(t);
                    }

                    @Override
                    void onEnd(Throwable e) {
                        // An empty completion arrives as null and becomes NoSuchElementException;
                        // a real error passes unchanged.
                        observer.onError(e != null ? e : new java.util.NoSuchElementException());
                    }
                });
            }
        };
    }

    /** The first item as a Maybe; a flow that ends empty completes it without a value. */
    public final Maybe<T> firstElement() {
        final Observable<T> upstream = this;
        return new Maybe<T>() {
            @Override
            public void subscribeActual(final MaybeObserver2<? super T> observer) {
                upstream.subscribe(new FirstObserver<T>() {
                    @Override
                    void onStart(Disposable d) {
                        observer.onSubscribe(d);
                    }

                    @Override
                    void onFirst(T t) {
                        observer.onSuccess(t);
                    }

                    @Override
                    void onEnd(Throwable e) {
                        if (e != null) {
                            observer.onError(e);
                        } else {
                            observer.onComplete();
                        }
                    }
                });
            }
        };
    }

    /**
     * Takes the first item and disposes of the upstream; onEnd gets the error, or null for an
     * empty completion.
     */
    abstract static class FirstObserver<T> implements EventObserver<T> {
        /**
         * Set by onSubscribe; onNext relies on it being set before the first item.
         */
        Disposable upstream;
        boolean done;

        abstract void onStart(Disposable d);

        abstract void onFirst(T t);

        abstract void onEnd(Throwable e);

        @Override
        public void onSubscribe(Disposable d) {
            upstream = d;
            onStart(d);
        }

        @Override
        public void onNext(T t) {
            // done is set before dispose and onFirst, so a later completion is ignored and a later
            // error goes to RxJavaPlugins.
            if (!done) {
                done = true;
                upstream.dispose();
                onFirst(t);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (done) {
                RxJavaPlugins.onError(e);
                return;
            }
            done = true;
            onEnd(e);
        }

        @Override
        public void onComplete() {
            if (!done) {
                done = true;
                onEnd(null);
            }
        }
    }

    /**
     * This flow as a Flowable; items that come while nothing is requested are kept as strategy
     * says (LATEST: only the newest waits).
     */
    public final Flowable<T> toFlowable(final BackpressureStrategy strategy) {
        final Observable<T> upstream = this;
        return new Flowable<T>() {
            @Override
            public void subscribeActual(final Subscriber<? super T> s) {
                // strategy is not consulted: every subscriber gets a LatestSubscription, so items
                // beyond demand collapse to the newest.
                upstream.subscribe(new LatestSubscription<T>(s));
            }
        };
    }

    /** Hands the newest waiting item on as requests come; the terminal signal follows it. */
    static final class LatestSubscription<T> extends java.util.concurrent.atomic.AtomicInteger
            implements EventObserver<T>, Subscription {
        /**
         * The inherited AtomicInteger counts pending drain calls: only the caller that moves it
         * from 0 runs the loop, and the others just increment it so the loop makes another pass.
         */
        static final long serialVersionUID = 1L;
        final Subscriber<? super T> downstream;
        /**
         * Holds the one item waiting for demand; each onNext overwrites it.
         */
        final java.util.concurrent.atomic.AtomicReference<T> latest = new java.util.concurrent.atomic.AtomicReference<T>();
        /**
         * Outstanding demand; Long.MAX_VALUE means unbounded and is never decremented.
         */
        final java.util.concurrent.atomic.AtomicLong requested = new java.util.concurrent.atomic.AtomicLong();
        Disposable upstream;
        volatile boolean done;
        volatile boolean cancelled;
        /**
         * Written before the volatile done is set, so a drain that sees done true also sees the
         * error.
         */
        Throwable error;

        LatestSubscription(Subscriber<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            upstream = d;
            // downstream gets this object as its Subscription, so its request and cancel calls
            // come back here.
            downstream.onSubscribe(this);
        }

        @Override
        public void onNext(T t) {
            latest.set(t);
            drain();
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            done = true;
            drain();
        }

        @Override
        public void onComplete() {
            done = true;
            drain();
        }

        @Override
        public void request(long n) {
            // Only amounts validate accepts change the demand; add folds n into requested before
            // draining.
            if (SubscriptionHelper.validate(n)) {
                SubscriptionHelper.add(requested, n);
                drain();
            }
        }

        @Override
        public void cancel() {
            if (!cancelled) {
                cancelled = true;
                upstream.dispose();
                // Clears the waiting item when no drain is running; otherwise the increment makes
                // the running drain pass again, see cancelled and clear it.
                if (getAndIncrement() == 0) {
                    latest.lazySet(null);
                }
            }
        }

        void drain() {
            if (getAndIncrement() != 0) {
                return;
            }
            // missed starts at 1 for this call's own increment.
            int missed = 1;
            for (;;) {
                // Loops while there is demand or a terminal signal; with neither, the item waits
                // for a later request.
                while (requested.get() != 0L || done) {
                    if (cancelled) {
                        latest.lazySet(null);
                        return;
                    }
                    boolean d = done;
                    // The item is taken out before demand is checked again, so demand cancelled
                    // meanwhile cannot push out two items for one request.
                    T v = latest.getAndSet(null);
                    if (v != null && requested.get() != 0L) {
                        downstream.onNext(v);
                        // Unbounded demand stays at Long.MAX_VALUE.
                        if (requested.get() != Long.MAX_VALUE) {
                            requested.decrementAndGet();
                        }
                        continue;
                    }
                    if (v != null) {
                        // With no demand the item is put back, but only when no newer item arrived
                        // meanwhile, so the newest one wins.
                        latest.compareAndSet(null, v);
                        break;
                    }
                    // Terminal signals go out only when no item waits. Example: demand 0, done
                    // true and one item waiting: the item is put back and the loop breaks, so
                    // completion waits until a request delivers the item first.
                    if (d) {
                        // Setting cancelled makes later drains clear and return, and later cancel
                        // calls do nothing.
                        cancelled = true;
                        if (error != null) {
                            downstream.onError(error);
                        } else {
                            downstream.onComplete();
                        }
                        return;
                    }
                    break;
                }
                // Subtracts the increments handled; a non-zero result means calls arrived during
                // the pass, so it runs again.
                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }
    }

    /**
     * Maps each item to a completable and completes when this flow and all of them have; the
     * first error ends it.
     */
    public final Completable flatMapCompletable(Function<? super T, ? extends EventConsumer> mapper) {
        // The flow is bridged with toFlowable first, so when FlatMapCompletable's demand lags,
        // items in between are dropped and only the newest waits.
        return new FlatMapCompletable<T>(toFlowable(BackpressureStrategy.LATEST), mapper, false, Integer.MAX_VALUE);
    }
}
