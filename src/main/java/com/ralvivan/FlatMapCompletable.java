/*
 * Maps each item of a Flowable to an EventConsumer and completes once the source and every mapped
 * inner source have completed. FlatMapCompletableSubscriber keeps an active count in its own
 * AtomicInteger: 1 for the upstream plus 1 for each running inner. The call that brings the count
 * to zero emits the terminal signal. Errors go into a shared ErrorCollector; with delayErrors they
 * wait for that zero, otherwise the first error disposes everything and is emitted at once. With a
 * bounded maxConcurrency the upstream is first asked for that many items, then for one more
 * whenever an inner finishes.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class FlatMapCompletable<T> extends Completable implements SourceProvider<T> {

    public final Function<? super T, ? extends EventConsumer> mapper;

    public final boolean delayErrors;

    public final Flowable<T> source;

    public final int maxConcurrency;

    public FlatMapCompletable(Flowable<T> source,
                              Function<? super T, ? extends EventConsumer> mapper,
                              boolean delayErrors, int maxConcurrency) {
        this.source = source;
        this.mapper = mapper;
        this.delayErrors = delayErrors;
        this.maxConcurrency = maxConcurrency;
    }

    @Override
    public void subscribeActual(CallbackObserver observer) {
        source.subscribe(new FlatMapCompletableSubscriber<T>(observer, mapper, delayErrors, maxConcurrency));
    }

    @Override
    public Flowable<T> source2() {
        // Returns the same operation as a Flowable, passed through the assembly hook.
        return RxJavaPlugins.onAssembly(new FlowableFlatMapCompletable<T>(source, mapper, delayErrors, maxConcurrency));
    }

    public static final class FlatMapCompletableSubscriber<T> extends AtomicInteger implements FlowableSubscriber<T>, Disposable {

        public static final long serialVersionUID = 8443155186132538303L;

        public final CallbackObserver downstream;

        public final Function<? super T, ? extends EventConsumer> mapper;

        public final boolean delayErrors;

        /**
         * Collects errors from the upstream and from inners. A false from addError is treated as
         * an error that can no longer be delivered, and it goes to the global hook.
         */
        public final ErrorCollector errors;

        /**
         * Tracks live inner observers so that dispose reaches all of them; a finished inner
         * removes itself.
         */
        public final DisposableSet set;

        public final int maxConcurrency;

        /**
         * Set by dispose and read in onNext, so items that arrive after disposal start no inner
         * source.
         */
        public volatile boolean disposed;

        public Subscription upstream;

        public FlatMapCompletableSubscriber(CallbackObserver observer,
                                     Function<? super T, ? extends EventConsumer> mapper,
                                     boolean delayErrors, int maxConcurrency) {
            this.downstream = observer;
            this.mapper = mapper;
            this.delayErrors = delayErrors;
            this.errors = new ErrorCollector();
            this.set = new DisposableSet();
            this.maxConcurrency = maxConcurrency;
            // The count starts at 1 for the upstream itself; the upstream's onComplete removes
            // that 1.
            lazySet(1);
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);

                int mc = maxConcurrency;
                // Integer.MAX_VALUE means unbounded: everything is requested once, and the request
                // is never topped up.
                if (mc == Integer.MAX_VALUE) {
                    s.request(Long.MAX_VALUE);
                } else {
                    s.request(mc);
                }
            }
        }

        @Override
        public void onNext(T t) {
            EventConsumer cs;

            try {
                // A mapper failure or a null result cancels the upstream and then takes the same
                // error path as an upstream error.
                cs = ObjectHelper.requireNonNull(mapper.apply(t), "The mapper returned a null CompletableSource");
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                upstream.cancel();
                onError(ex);
                return;
            }

            // The count goes up before the inner is subscribed, so an inner that completes
            // synchronously inside accept cannot reach zero early. Example: the count is 1, an
            // item arrives and it becomes 2, the inner completes during accept and it is back to
            // 1, so the upstream is still awaited.
            getAndIncrement();

            InnerCompletableObserver inner = new InnerCompletableObserver();

            // If the subscriber is disposed, or the set refuses the inner because it has been
            // disposed, the mapped source is never subscribed.
            if (!disposed && set.add(inner)) {
                cs.accept(inner);
            }
        }

        @Override
        public void onError(Throwable t) {
            if (errors.addError(t)) {
                if (delayErrors) {
                    // In delayed mode this error counts as one finished party. The last party
                    // emits the collected errors; otherwise one item is requested, as after a
                    // completion.
                    if (decrementAndGet() == 0) {
                        Throwable e = errors.terminate();
                        downstream.onError(e);
                    } else
                    if (maxConcurrency != Integer.MAX_VALUE) {
                        upstream.request(1);
                    }
                } else {
                    // In immediate mode everything is cancelled first. getAndSet(0) then lets only
                    // a caller that still finds a live count emit; a later error that reaches here
                    // finds 0 and emits nothing.
                    dispose();

                    if (getAndSet(0) > 0) {
                        Throwable e = errors.terminate();
                        downstream.onError(e);
                    }
                }
            } else {
                RxJavaPlugins.onError(t);
            }
        }

        @Override
        public void onComplete() {
            // Runs for the upstream's completion and for each inner's, and only the call that
            // reaches zero emits. Example with maxConcurrency 2: the count starts at 1, two items
            // raise it to 3, the upstream completes (2), the inners finish (1, then 0), and only
            // the last of these emits.
            if (decrementAndGet() == 0) {
                Throwable e = errors.terminate();
                // In delayed mode, errors gathered earlier are emitted here in place of
                // completion.
                if (e != null) {
                    downstream.onError(e);
                } else {
                    downstream.onComplete();
                }
            } else
            if (maxConcurrency != Integer.MAX_VALUE) {
                // A finished party frees a slot, so one more item is requested.
                upstream.request(1);
            }
        }

        @Override
        public boolean isDisposed() {
            // Reported through the inner set, which dispose also disposes.
            return set.isDisposed();
        }

        @Override
        public void dispose() {
            // The flag is raised before anything is cancelled, so an onNext racing with disposal
            // does not subscribe a new inner.
            disposed = true;
            upstream.cancel();
            set.dispose();
        }

        public void innerError(FlatMapCompletableSubscriber<T>.InnerCompletableObserver inner, Throwable e) {
            // Removed from the set before signalling, so the set no longer holds the finished
            // inner when dispose runs.
            set.remove(inner);
            onError(e);
        }

        public void innerComplete(FlatMapCompletableSubscriber<T>.InnerCompletableObserver inner) {
            set.remove(inner);
            onComplete();
        }


        /**
         * Non-static so that it can call the enclosing subscriber. The AtomicReference it extends
         * holds the inner source's Disposable, which its dispose disposes.
         */
        public final class InnerCompletableObserver
        extends AtomicReference<Disposable> implements CallbackObserver, Disposable {


            public static final long serialVersionUID = 8606673141535671828L;

            @Override
            public void onSubscribe(Disposable d) {
                DisposableHelper.set(this, d);
            }

            @Override
            public void onError(Throwable e) {
                innerError(this, e);
            }

            @Override
            public void onComplete() {
                innerComplete(this);
            }

            @Override
            public boolean isDisposed() {
                return DisposableHelper.isDisposed(get());
            }

            @Override
            public void dispose() {
                DisposableHelper.dispose(this);
            }
        }
    }
}
