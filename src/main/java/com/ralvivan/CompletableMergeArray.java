/*
 * Merges several completable sources into one. Every source gets the same MergeObserver, which
 * counts completions down and lets only the first terminal event reach downstream, while one
 * disposable set collects every source's subscription.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class CompletableMergeArray extends Completable {

    public final EventConsumer[] sources;

    public CompletableMergeArray(EventConsumer[] sources) {
        this.sources = sources;
    }

    @Override
    public void subscribeActual(final CallbackObserver s) {
        DisposableSet set = new DisposableSet();

        AtomicBoolean once = new AtomicBoolean();

        // The extra count belongs to the loop itself. With two sources the counter starts at 3, so
        // downstream completes only after both sources and the onComplete after the loop. An empty
        // array starts at 1 and completes at once.
        MergeObserver parent = new MergeObserver(s, once, set, sources.length + 1);

        s.onSubscribe(set);

        for (EventConsumer c : sources) {
            // Stops subscribing further sources once the set is disposed, for example after an
            // earlier source failed or downstream disposed.
            if (set.isDisposed()) {
                return;
            }

            if (c == null) {
                set.dispose();
                parent.onError(new NullPointerException("A completable source is null"));
                return;
            }

            c.accept(parent);
        }

        parent.onComplete();
    }

    public static final class MergeObserver extends AtomicInteger implements CallbackObserver {
        public static final long serialVersionUID = -8360547806504310570L;
        public final CallbackObserver downstream;
        public final DisposableSet composite;
        public final AtomicBoolean once;

        public MergeObserver(CallbackObserver observer, AtomicBoolean once, DisposableSet composite, int n) {
            this.downstream = observer;
            this.once = once;
            this.composite = composite;
            lazySet(n);
        }

        @Override
        public void onSubscribe(Disposable d) {
            composite.add(d);
        }

        @Override
        public void onError(Throwable e) {
            composite.dispose();
            // The shared flag lets one terminal event through. A later error goes to
            // RxJavaPlugins.onError instead of being dropped.
            if (once.compareAndSet(false, true)) {
                downstream.onError(e);
            } else {
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (decrementAndGet() == 0) {
                if (once.compareAndSet(false, true)) {
                    downstream.onComplete();
                }
            }
        }
    }
}
