/*
 * Reduces a Flowable into one mutable container. Each subscription calls initialSupplier for a
 * fresh container, passes every upstream item into it through the collector, and emits the
 * container once when upstream completes. CollectSubscriber requests everything up front and emits
 * through DeferredScalarSubscription, which releases the value when downstream requests it. Errors
 * from the supplier or the collector end the stream downstream.
 */
package com.ralvivan;

import java.util.concurrent.Callable;

public final class CollectOperator<T, U> extends SourceTransformBase<T, U> {
    public final Callable<? extends U> initialSupplier;
    public final ThrowingBiConsumer<? super U, ? super T> collector;

    public CollectOperator(Flowable<T> source, Callable<? extends U> initialSupplier, ThrowingBiConsumer<? super U, ? super T> collector) {
        super(source);
        this.initialSupplier = initialSupplier;
        this.collector = collector;
    }

    @Override
    public void subscribeActual(Subscriber<? super U> subscriber){
        Object u;
        try {
            // A supplier that throws or returns null ends the subscriber with an error before the
            // source is ever subscribed.
            u = ObjectHelper.requireNonNull(initialSupplier.call(), "The initial value supplied is null");
        } catch (Throwable e) {
            EmptySubscription.error(e, subscriber);
            return;
        }

        // Each subscriber gets its own container, so separate subscriptions never share collected
        // state.
        source.subscribe(new CollectSubscriber<>(subscriber, (U) u, collector));
    }

    public static final class CollectSubscriber<T, U> extends DeferredScalarSubscription<U> implements FlowableSubscriber<T> {
        public static final long x = -3589550218733891694L;

        public final ThrowingBiConsumer<? super U, ? super T> collector;

        public final U container;

        public Subscription upstream;

        public boolean done;

        public CollectSubscriber(Subscriber<? super U> downstream, U container, ThrowingBiConsumer<? super U, ? super T> collector) {
            super(downstream);
            this.collector = collector;
            this.container = container;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;

                downstream.onSubscribe(this);

                // Requests without limit, because only the final container is emitted and its
                // delivery waits on downstream demand in complete.
                s.request(Long.MAX_VALUE);
            }
        }


        @Override
        public void onNext(T value) {
            // done marks a terminal state. Later items are ignored, and a later error goes to
            // RxJavaPlugins.onError instead of downstream.
            if (done) {
                return;
            }

            try {
                collector.accept(container, value);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // Cancels upstream before signalling, so no further items arrive; onError then
                // sets done.
                upstream.cancel();
                onError(e);
            }
        }


        @Override
        public void onError(Throwable ex) {
            if (done) {
                RxJavaPlugins.onError(ex);
                return;
            }

            done = true;

            downstream.onError(ex);
        }


        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;

            complete(container);
        }

        @Override
        public void cancel() {
            super.cancel();
            // Cancels the pending scalar emission first, then stops upstream.
            upstream.cancel();
        }
    }
}
