/*
 * Base for back-pressured sources, with an adapter and three operators, each built as an anonymous
 * Flowable whose subscribeActual subscribes a wrapping Subscriber to the upstream. subscribe
 * checks for null and sends any failure of subscribeActual out as a NullPointerException. map and
 * materialize pass the upstream Subscription straight to the downstream, so requests and cancel
 * reach the source unchanged. takeUntil gives the downstream its own Subscription, keeps the
 * upstream one in an AtomicReference and ends through a TakeUntilGate shared with the other
 * source.
 */
package com.ralvivan;

/**
 * Base of the back-pressured sources; subclasses deliver to subscribeActual.
 */
public abstract class Flowable<T> implements Publisher<T> {

    @Override
    public final void subscribe(Subscriber<? super T> s) {
        ObjectHelper.requireNonNull(s, "s is null");
        try {
            subscribeActual(s);
        } catch (NullPointerException ex) {
            throw ex;
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            RxJavaPlugins.onError(ex);
            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(ex);
            throw npe;
        }
    }

    public abstract void subscribeActual(Subscriber<? super T> s);

    /** source as a Flowable. */
    @SuppressWarnings("unchecked")
    public static <T> Flowable<T> fromPublisher(final Publisher<? extends T> source) {
        // A source that is already a Flowable is returned as it is, with no wrapper.
        if (source instanceof Flowable) {
            return (Flowable<T>) source;
        }
        // A null source is not a Flowable, so it reaches this check and fails here.
        ObjectHelper.requireNonNull(source, "source is null");
        return new Flowable<T>() {
            @Override
            public void subscribeActual(Subscriber<? super T> s) {
                source.subscribe(s);
            }
        };
    }

    /** Each item as mapper makes it; an error of mapper cancels the upstream and ends the flow with it. */
    public final <R> Flowable<R> map(final Function<? super T, ? extends R> mapper) {
        final Flowable<T> upstream = this;
        return new Flowable<R>() {
            @Override
            public void subscribeActual(final Subscriber<? super R> s) {
                // Each subscribe makes a fresh wrapping Subscriber, so its done flag belongs to
                // one subscription only.
                upstream.subscribe(new Subscriber<T>() {
                    Subscription upstreamSubscription;
                    boolean done;

                    @Override
                    public void onSubscribe(Subscription d) {
                        upstreamSubscription = d;
                        // Passing d on unchanged means downstream requests reach the upstream one
                        // for one, which holds because map emits one item per item.
                        s.onSubscribe(d);
                    }

                    @Override
                    public void onNext(T t) {
                        // done stays set after a mapper failure, so items the upstream still sends
                        // are dropped.
                        if (done) {
                            return;
                        }
                        R v;
                        try {
                            v = ObjectHelper.requireNonNull(mapper.apply(t), "The mapper function returned a null value.");
                        } catch (Throwable ex) {
                            Exceptions.throwIfFatal(ex);
                            // Cancelled first so the upstream stops; onError then sets done and
                            // notifies s.
                            upstreamSubscription.cancel();
                            onError(ex);
                            return;
                        }
                        s.onNext(v);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (done) {
                            // A second terminal signal goes to RxJavaPlugins instead of to s.
                            RxJavaPlugins.onError(e);
                            return;
                        }
                        done = true;
                        s.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        if (!done) {
                            done = true;
                            s.onComplete();
                        }
                    }
                });
            }
        };
    }

    /** Each item, then the error or the completion, as a Notification item; the flow then completes. */
    public final Flowable<Notification<T>> materialize() {
        final Flowable<T> upstream = this;
        return new Flowable<Notification<T>>() {
            @Override
            public void subscribeActual(final Subscriber<? super Notification<T>> s) {
                upstream.subscribe(new Subscriber<T>() {
                    @Override
                    public void onSubscribe(Subscription d) {
                        s.onSubscribe(d);
                    }

                    @Override
                    public void onNext(T t) {
                        s.onNext(Notification.createOnNext(t));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error becomes an item followed by a normal completion, so s never
                        // sees onError.
                        s.onNext(Notification.<T>createError(e));
                        s.onComplete();
                    }

                    @Override
                    public void onComplete() {
                        s.onNext(Notification.<T>createOnComplete());
                        s.onComplete();
                    }
                });
            }
        };
    }

    /**
     * The items until other emits one (then it completes) or fails (then it fails with that error).
     * Each signal goes out under the gate's lock, so the two sources' signals reach s one at a time.
     */
    public final Flowable<T> takeUntil(final Publisher<?> other) {
        final Flowable<T> upstream = this;
        return new Flowable<T>() {
            @Override
            public void subscribeActual(final Subscriber<? super T> s) {
                final TakeUntilGate gate = new TakeUntilGate();
                // main holds the upstream Subscription once it arrives; requested holds what s
                // asked for before that.
                final java.util.concurrent.atomic.AtomicReference<Subscription> main = new java.util.concurrent.atomic.AtomicReference<Subscription>();
                final java.util.concurrent.atomic.AtomicLong requested = new java.util.concurrent.atomic.AtomicLong();
                s.onSubscribe(new Subscription() {
                    @Override
                    public void request(long n) {
                        SubscriptionHelper.deferredRequest(main, requested, n);
                    }

                    @Override
                    public void cancel() {
                        // Cancel from s goes through the gate, to which the cancels of main and of
                        // other's subscription are added.
                        gate.dispose();
                    }
                });
                gate.add(Disposables.fromRunnable(new Runnable() {
                    @Override
                    public void run() {
                        SubscriptionHelper.cancel(main);
                    }
                }));
                other.subscribe(new Subscriber<Object>() {
                    @Override
                    public void onSubscribe(Subscription o) {
                        gate.add(Disposables.fromRunnable(o::cancel));
                        // All of other's items are asked for; the first one ends the flow.
                        o.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(Object value) {
                        // Locking on gate keeps this completion from interleaving with an item of
                        // the main source.
                        synchronized (gate) {
                            if (gate.end()) {
                                s.onComplete();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        synchronized (gate) {
                            if (gate.endWithError(e)) {
                                s.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // other ended without an item: the items flow on until the source ends.
                    }
                });
                // If the gate is already disposed after other subscribes, the main source is never
                // subscribed.
                if (gate.isDisposed()) {
                    return;
                }
                upstream.subscribe(new Subscriber<T>() {
                    @Override
                    public void onSubscribe(Subscription d) {
                        // Stores d in main and requests whatever requested has collected so far.
                        SubscriptionHelper.deferredSetOnce(main, requested, d);
                    }

                    @Override
                    public void onNext(T t) {
                        synchronized (gate) {
                            // Items are checked against the gate but never end it; once it is
                            // disposed they are dropped.
                            if (!gate.isDisposed()) {
                                s.onNext(t);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        synchronized (gate) {
                            if (gate.endWithError(e)) {
                                s.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        synchronized (gate) {
                            // Completion of the main source ends the gate, so a later item from
                            // other cannot complete s a second time.
                            if (gate.end()) {
                                s.onComplete();
                            }
                        }
                    }
                });
            }
        };
    }
}
