/*
 * Merges the Publishers that a mapper makes from each upstream item into one back-pressured
 * stream. FlatMapSubscriber requests at most maxConcurrency upstream items and subscribes an
 * InnerSubscriber to each mapped Publisher. Every signal from upstream, inners or downstream calls
 * drain, which schedules run on one scheduler worker. Only run takes queued items out of the
 * inners, so downstream onNext is never called from two passes at once. The state they share is
 * the inners list, the requested counter, the first error and the done and cancelled flags.
 */
package com.ralvivan;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The subscriber of the flat-map merge (ObservableFlatMap).
 */
public final class FlatMapOperator {

    private FlatMapOperator() {
        throw new IllegalStateException("No instances!");
    }

    /**
     * Maps each upstream item to an inner Publisher and runs up to maxConcurrency of them at once,
     * each asked for prefetch items and for one more per item emitted. Their items are merged and
     * emitted on a worker of the scheduler as downstream requests them. The first error (upstream,
     * mapper or inner) cancels the rest and ends the flow; it completes when the upstream and every
     * inner have completed.
     */
    public static final class FlatMapSubscriber<T, R> extends AtomicInteger
            implements FlowableSubscriber<T>, Subscription, Runnable {

        public static final long serialVersionUID = -2117620485640801370L;

        public final Subscriber<? super R> downstream;

        public final Function<? super T, ? extends Publisher<? extends R>> mapper;

        public final int maxConcurrency;

        public final int prefetch;

        public final Scheduler.Worker worker;

        /**
         * Holds the live inners; it is copy-on-write so run can iterate it while onNext adds
         * inners and run itself removes finished ones.
         */
        public final CopyOnWriteArrayList<InnerSubscriber<R>> inners = new CopyOnWriteArrayList<InnerSubscriber<R>>();

        /**
         * Counts items downstream has asked for and not yet received; at Long.MAX_VALUE demand is
         * unbounded and is never counted down.
         */
        public final AtomicLong requested = new AtomicLong();

        /**
         * Holds only the first error; run reads it and reports it downstream.
         */
        public final AtomicReference<Throwable> error = new AtomicReference<Throwable>();

        public Subscription upstream;

        public volatile boolean done;

        public volatile boolean cancelled;

        public FlatMapSubscriber(Subscriber<? super R> downstream,
                                 Function<? super T, ? extends Publisher<? extends R>> mapper,
                                 int maxConcurrency, int prefetch, Scheduler scheduler) {
            this.downstream = downstream;
            this.mapper = mapper;
            this.maxConcurrency = maxConcurrency;
            this.prefetch = prefetch;
            this.worker = scheduler.createWorker();
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
                // Integer.MAX_VALUE means unbounded; otherwise one more item is requested per
                // finished inner.
                s.request(maxConcurrency == Integer.MAX_VALUE ? Long.MAX_VALUE : maxConcurrency);
            }
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }
            Publisher<? extends R> p;
            try {
                // A mapper that throws or returns null cancels upstream and ends the flow with
                // that error.
                p = ObjectHelper.requireNonNull(mapper.apply(t), "The mapper returned a null Publisher");
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                upstream.cancel();
                onError(ex);
                return;
            }
            InnerSubscriber<R> inner = new InnerSubscriber<R>(this, prefetch);
            inners.add(inner);
            // Checked after adding, so a cancel that ran meanwhile either saw this inner or is seen
            // here.
            if (cancelled) {
                inner.cancel();
                return;
            }
            p.subscribe(inner);
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            // done is set before innerError, so a later upstream onNext is ignored and a later
            // onError goes to RxJavaPlugins.
            done = true;
            innerError(t);
        }

        @Override
        public void onComplete() {
            if (!done) {
                done = true;
                drain();
            }
        }

        public void innerError(Throwable t) {
            // Only the first error ends the flow; later ones go to RxJavaPlugins.
            if (error.compareAndSet(null, t)) {
                drain();
            } else {
                RxJavaPlugins.onError(t);
            }
        }

        @Override
        public void request(long n) {
            if (SubscriptionHelper.validate(n)) {
                // Adds n to requested, then drains so run can emit anything already queued.
                SubscriptionHelper.add(requested, n);
                drain();
            }
        }

        @Override
        public void cancel() {
            if (!cancelled) {
                cancelled = true;
                upstream.cancel();
                cancelInners();
                worker.dispose();
            }
        }

        void cancelInners() {
            for (InnerSubscriber<R> inner : inners) {
                inner.cancel();
            }
            inners.clear();
        }

        /**
         * The AtomicInteger value this class extends counts pending drain calls; only the call
         * that lifts it from 0 schedules run, and later calls just raise it so the running loop
         * goes round again.
         */
        void drain() {
            if (getAndIncrement() == 0) {
                worker.schedule(this);
            }
        }

        @Override
        public void run() {
            // missed is how many drain calls this pass covers: start at 1, two drains during the
            // pass make the count 3, addAndGet(-1) gives 2 so it loops with missed 2, then
            // addAndGet(-2) gives 0 and it exits.
            int missed = 1;
            for (;;) {
                long r = requested.get();
                long e = 0L;
                int finished = 0;
                for (InnerSubscriber<R> inner : inners) {
                    if (checkTerminated()) {
                        return;
                    }
                    // done is read before polling: an inner completes only after its last onNext,
                    // so if done was already true, an empty queue afterwards means nothing more
                    // will come.
                    boolean innerDone = inner.done;
                    // Emits while demand lasts: with r 3, inner A holding 2 items and B holding 2,
                    // A gives 2, B gives 1, and e ends at 3.
                    while (e != r) {
                        R v;
                        try {
                            v = inner.queue.poll();
                        } catch (Throwable ex) {
                            Exceptions.throwIfFatal(ex);
                            v = null;
                        }
                        if (v == null) {
                            break;
                        }
                        downstream.onNext(v);
                        e++;
                        if (checkTerminated()) {
                            return;
                        }
                        // Each item taken asks its inner for one more, so its queue never holds
                        // more than prefetch items.
                        inner.get().request(1);
                    }
                    if (innerDone && inner.queue.isEmpty()) {
                        inners.remove(inner);
                        finished++;
                    }
                }
                // Unbounded demand stays at Long.MAX_VALUE rather than being counted down.
                if (e != 0L && r != Long.MAX_VALUE) {
                    requested.addAndGet(-e);
                }
                if (checkTerminated()) {
                    return;
                }
                boolean d = done;
                if (d && inners.isEmpty()) {
                    worker.dispose();
                    downstream.onComplete();
                    return;
                }
                // Each finished inner frees a slot, so that many new upstream items are asked for;
                // with unbounded upstream demand none are needed.
                if (finished != 0 && maxConcurrency != Integer.MAX_VALUE) {
                    upstream.request(finished);
                }
                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }

        boolean checkTerminated() {
            if (cancelled) {
                cancelInners();
                worker.dispose();
                return true;
            }
            Throwable ex = error.get();
            if (ex != null) {
                // cancelled is set first, so any later check takes the first branch and onError is
                // not sent again.
                cancelled = true;
                upstream.cancel();
                cancelInners();
                worker.dispose();
                downstream.onError(ex);
                return true;
            }
            return false;
        }
    }

    /**
     * Queues the items of one inner Publisher for the merge.
     */
    public static final class InnerSubscriber<R> extends AtomicReference<Subscription> implements FlowableSubscriber<R> {

        public static final long serialVersionUID = -4606175640614850599L;

        public final FlatMapSubscriber<?, R> parent;

        public final int prefetch;

        public final SimpleQueue<R> queue;

        public volatile boolean done;

        public InnerSubscriber(FlatMapSubscriber<?, R> parent, int prefetch) {
            this.parent = parent;
            this.prefetch = prefetch;
            // The capacity matches the most this inner can have outstanding: prefetch asked at
            // subscribe, plus one more per item taken out.
            this.queue = new SpscArrayQueue<R>(prefetch);
        }

        @Override
        public void onSubscribe(Subscription s) {
            // Keeps the subscription in this reference and requests prefetch items.
            SubscriptionHelper.setAndRequest(this, s, prefetch);
        }

        @Override
        public void onNext(R t) {
            // offer fails only when the source sends more than was requested, and that ends the
            // flow as an inner error.
            if (!queue.offer(t)) {
                onError(new QueueFullException("Queue is full?!"));
                return;
            }
            parent.drain();
        }

        @Override
        public void onError(Throwable t) {
            // Stops this inner's source before the error reaches the parent, where only the first
            // error counts.
            SubscriptionHelper.cancel(this);
            parent.innerError(t);
        }

        @Override
        public void onComplete() {
            // Only marks done; run removes this inner once its queue is empty.
            done = true;
            parent.drain();
        }

        public void cancel() {
            SubscriptionHelper.cancel(this);
        }
    }
}
