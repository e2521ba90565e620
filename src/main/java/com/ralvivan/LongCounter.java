/*
 * Counts the items a Flowable emits and hands the total to a MaybeObserver when the source
 * completes. subscribeActual wraps each observer in a CountSubscriber, which requests every item,
 * adds one per onNext, and on completion reports onSuccess(count); an error is passed on through
 * onError instead. source2 exposes the same source wrapped in a CountOperator through
 * RxJavaPlugins.onAssembly.
 */
package com.ralvivan;

public final class LongCounter<T> extends Flow<Long>
        implements SourceProvider<Long> {

    public final Flowable<T> source;

    public LongCounter(Flowable<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super Long> s) {
        source.subscribe(new CountSubscriber(s));
    }

    @Override
    public Flowable<Long> source2() {
        return RxJavaPlugins.onAssembly(new CountOperator<T>(source));
    }

    public static final class CountSubscriber implements FlowableSubscriber<Object>, Disposable {
        public final MaybeObserver<? super Long> downstream;

        public Subscription upstream;

        /**
         * Changed only in onNext: three items and then completion give onSuccess(3), and an empty
         * source gives 0.
         */
        public long count;

        public CountSubscriber(MaybeObserver<? super Long> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
                // Downstream gets this object as its Disposable first; Long.MAX_VALUE then asks
                // for unbounded items, since only a count is kept.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(Object t) {
            count++;
        }

        @Override
        public void onError(Throwable t) {
            upstream = SubscriptionHelper.CANCELLED;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            // Marking upstream as cancelled on a terminal signal makes isDisposed() report true
            // afterwards.
            upstream = SubscriptionHelper.CANCELLED;
            downstream.onSuccess(count);
        }

        @Override
        public void dispose() {
            upstream.cancel();
            upstream = SubscriptionHelper.CANCELLED;
        }

        @Override
        public boolean isDisposed() {
            return upstream == SubscriptionHelper.CANCELLED;
        }
    }
}
