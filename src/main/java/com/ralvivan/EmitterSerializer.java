/*
 * Serializes onNext with the terminal onError and onComplete signals to one consumer through a
 * shared AtomicInteger wip and an ErrorCollector, and each pair of methods applies the same logic
 * to an EventObserver and to a Subscriber. onNext delivers only when it can move wip from 0 to 1.
 * A terminal call that arrives meanwhile only raises wip, which leaves the onNext caller to emit
 * the terminal signal after its item. Items that find wip non-zero are dropped rather than queued.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicInteger;

public final class EmitterSerializer {
    /**
     * Public, but it throws, so no instance can be made and the methods are used statically.
     */
    public EmitterSerializer() {
        throw new IllegalStateException("No instances!");
    }

    public static void terminateEmitter(EventObserver<?> s, AtomicInteger wip, ErrorCollector error) {
        // Only the first caller to raise wip from 0 emits; a null from terminate means no error
        // was gathered, so completion is signalled instead.
        if (wip.getAndIncrement() == 0) {
            Throwable ex = error.terminate();
            if (ex != null) {
                s.onError(ex);
            } else {
                s.onComplete();
            }
        }
    }

    public static void terminateObserver(Subscriber<?> s, AtomicInteger wip, ErrorCollector error) {
        if (wip.getAndIncrement() == 0) {
            Throwable ex = error.terminate();
            if (ex != null) {
                s.onError(ex);
            } else {
                s.onComplete();
            }
        }
    }

    public static void errorEmitter(EventObserver<?> s, Throwable ex, AtomicInteger wip, ErrorCollector error) {
        // If the collector does not accept the error, it goes to RxJavaPlugins.onError instead of
        // the observer.
        if (error.addError(ex)) {
            if (wip.getAndIncrement() == 0) {
                s.onError(error.terminate());
            }
        } else {
            RxJavaPlugins.onError(ex);
        }
    }

    public static void errorObserver(Subscriber<?> s, Throwable ex, AtomicInteger wip, ErrorCollector error) {
        if (error.addError(ex)) {
            if (wip.getAndIncrement() == 0) {
                s.onError(error.terminate());
            }
        } else {
            RxJavaPlugins.onError(ex);
        }
    }

    public static <T> void onNextEmitter(EventObserver<? super T> s, T t, AtomicInteger wip, ErrorCollector error) {
        // Example: onNext sets wip to 1, a concurrent terminateEmitter raises it to 2 and returns,
        // and decrementAndGet then gives 1, so this thread emits the terminal signal.
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            s.onNext(t);
            if (wip.decrementAndGet() != 0) {
                Throwable ex = error.terminate();
                if (ex != null) {
                    s.onError(ex);
                } else {
                    s.onComplete();
                }
            }
        }
    }

    public static <T> void onNextObserver(Subscriber<? super T> s, T t, AtomicInteger wip, ErrorCollector error) {
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            s.onNext(t);
            if (wip.decrementAndGet() != 0) {
                Throwable ex = error.terminate();
                if (ex != null) {
                    s.onError(ex);
                } else {
                    s.onComplete();
                }
            }
        }
    }
}
