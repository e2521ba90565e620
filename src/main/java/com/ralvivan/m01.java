package com.ralvivan;

import java.util.concurrent.Callable;

public final class m01<T, U> extends SourceTransformBase<T, U> {
    public final Callable<? extends U> j;
    public final ThrowingBiConsumer<? super U, ? super T> k;

    public m01(Flowable<T> source, Callable<? extends U> j, ThrowingBiConsumer<? super U, ? super T> k) {
        super(source);
        this.j = j;
        this.k = k;
    }

    @Override
    public void subscribeActual(Subscriber<? super U> subscriber){
        Object u;
        try {
            // A null initial container is rejected. Any failure is reported to the subscriber, and
            // the source is never subscribed.
            u = ObjectHelper.requireNonNull(j.call(), "The initial value supplied is null");
        } catch (Throwable e) {
            EmptySubscription.error(e, subscriber);
            return;
        }

        source.subscribe(new a<>(subscriber, (U) u, k));
    }

    public static final class a<T, U> extends DeferredScalarSubscription<U> implements FlowableSubscriber<T> {
        public static final long x = -3589550218733891694L;

        public final ThrowingBiConsumer<? super U, ? super T> t;

        public final U u;

        public Subscription v;

        public boolean w;

        public a(Subscriber<? super U> downstream, U u, ThrowingBiConsumer<? super U, ? super T> t) {
            super(downstream);
            this.t = t;
            this.u = u;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.v, s)) {
                this.v = s;

                downstream.onSubscribe(this);

                // Requests without limit. The container is emitted once, on completion.
                s.request(Long.MAX_VALUE);
            }
        }


        @Override
        public void onNext(T value) {
            // w marks a terminal state. Later items are ignored, and a later error goes to cl1.Y
            // instead of downstream.
            if (w) {
                return;
            }

            // If the collector throws, upstream is cancelled before the error is reported.
            try {
                t.accept(u, value);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                v.cancel();
                onError(e);
            }
        }


        @Override
        public void onError(Throwable ex) {
            if (w) {
                RxJavaPlugins.onError(ex);
                return;
            }

            w = true;

            downstream.onError(ex);
        }


        @Override
        public void onComplete() {
            if (w) {
                return;
            }
            w = true;

            complete(u);
        }

        @Override
        public void cancel() {
            // Cancels both downstream delivery and the upstream subscription.
            super.cancel();
            v.cancel();
        }
    }
}
