/*
 * Counts the items of a source and emits the total as one Long when the source completes; errors
 * are passed straight downstream.
 */
package com.ralvivan;

public final class CountOperator<T> extends SourceTransformBase<T, Long> {


    public CountOperator(Flowable<T> source) {
        super(source);
    }

    @Override
    public void subscribeActual(Subscriber<? super Long> s) {
        source.subscribe(new CountSubscriber(s));
    }

    final public static class CountSubscriber extends DeferredScalarSubscription<Long> implements FlowableSubscriber<Object> {
        public static final long serialVersionUID = 4973004223787171406L;
        public Subscription upstream;

        public long count;

        public CountSubscriber(Subscriber<? super Long> downstream) {
            super(downstream);
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(upstream, s)) {
                this.upstream = s;

                downstream.onSubscribe(this);

                // Each item only increments the counter, so all items are requested at once.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(Object t) {
            // A long counter; an upstream of three items followed by onComplete yields 3.
            count++;
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            // Hands the count to the deferred-scalar base, which delivers it downstream; an empty
            // source completes with 0.
            complete(count);
        }

        @Override
        public void cancel() {
            // Cancels both the pending result and the upstream, so counting stops.
            super.cancel();
            upstream.cancel();
        }
    }
}
