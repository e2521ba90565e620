/*
 * Buffers items pushed in through the Subscriber side and hands them to its single downstream
 * Subscriber as it requests them. Every signal, request, cancel and subscribe ends in drain, which
 * lets one thread at a time deliver items and then the terminal signal. A second subscriber gets
 * an IllegalStateException.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A processor for one subscriber: items that come before it subscribes, or before it requests them,
 * wait in an unbounded queue.
 */
public final class Processors<T> extends ReactiveProcessor<T> {

    final SimpleQueue<T> queue = new LinkedQueue<T>();
    final AtomicReference<Subscriber<? super T>> downstream = new AtomicReference<Subscriber<? super T>>();
    final AtomicBoolean once = new AtomicBoolean();
    final AtomicInteger wip = new AtomicInteger();
    final AtomicLong requested = new AtomicLong();
    volatile boolean done;
    volatile boolean cancelled;
    Throwable error;

    public static <T> Processors<T> create() {
        return new Processors<T>();
    }

    @Override
    public void onSubscribe(Subscription s) {
        // Once terminated or cancelled, a new upstream is cancelled; otherwise everything is
        // requested, because the queue is unbounded.
        if (done || cancelled) {
            s.cancel();
        } else {
            s.request(Long.MAX_VALUE);
        }
    }

    @Override
    public void onNext(T t) {
        ObjectHelper.requireNonNull(t, "onNext called with null.");
        if (done || cancelled) {
            return;
        }
        queue.offer(t);
        drain();
    }

    @Override
    public void onError(Throwable t) {
        ObjectHelper.requireNonNull(t, "onError called with null.");
        if (done || cancelled) {
            RxJavaPlugins.onError(t);
            return;
        }
        // error is written before the volatile done, so a drain that reads done as true also sees
        // the error.
        error = t;
        done = true;
        drain();
    }

    @Override
    public void onComplete() {
        if (done || cancelled) {
            return;
        }
        done = true;
        drain();
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        if (!once.compareAndSet(false, true)) {
            EmptySubscription.error(new IllegalStateException("This processor allows only a single Subscriber"), s);
            return;
        }
        s.onSubscribe(new Subscription() {
            @Override
            public void request(long n) {
                if (SubscriptionHelper.validate(n)) {
                    SubscriptionHelper.add(requested, n);
                    drain();
                }
            }

            @Override
            public void cancel() {
                cancelled = true;
                drain();
            }
        });
        // downstream is set only after onSubscribe returns, so a request made inside onSubscribe
        // is counted there and delivered by the drain below.
        downstream.set(s);
        drain();
    }

    void drain() {
        // wip counts drain calls; only the caller that moves it from 0 runs the loop, and later
        // callers just raise it so that loop goes round again.
        if (wip.getAndIncrement() != 0) {
            return;
        }
        int missed = 1;
        for (;;) {
            Subscriber<? super T> a = downstream.get();
            if (cancelled) {
                queue.clear();
                downstream.lazySet(null);
                return;
            }
            if (a != null) {
                long r = requested.get();
                long e = 0L;
                for (;;) {
                    boolean d = done;
                    boolean empty = queue.isEmpty();
                    // The terminal signal waits for an empty queue, so an error comes after
                    // buffered items: three queued items and then onError emit three onNext calls
                    // before onError.
                    if (d && empty) {
                        downstream.lazySet(null);
                        Throwable ex = error;
                        if (ex != null) {
                            a.onError(ex);
                        } else {
                            a.onComplete();
                        }
                        return;
                    }
                    // Stops at the requested amount: with r = 2 and five items queued, two are
                    // emitted and three wait for the next request.
                    if (empty || e == r) {
                        break;
                    }
                    T v;
                    try {
                        v = queue.poll();
                    } catch (Throwable ex) {
                        Exceptions.throwIfFatal(ex);
                        break;
                    }
                    a.onNext(v);
                    e++;
                }
                // Long.MAX_VALUE means unbounded demand and is never counted down.
                if (e != 0L && r != Long.MAX_VALUE) {
                    requested.addAndGet(-e);
                }
            }
            // Subtracting missed instead of one folds every drain call that arrived during this
            // pass into a single extra pass.
            missed = wip.addAndGet(-missed);
            if (missed == 0) {
                break;
            }
        }
    }

    @Nullable
    @Override
    public Throwable getError() {
        // Null until termination, and also after a normal completion.
        return done ? error : null;
    }

    @Override
    public boolean isDisposed() {
        return cancelled;
    }

    @Override
    public boolean isTerminated() {
        return done;
    }

    @Override
    public boolean hasValue() {
        return !queue.isEmpty();
    }
}
