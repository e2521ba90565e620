/*
 * Reduces a Flowable to a Maybe. The first item seeds an accumulator, and each later item is
 * folded in with the reducer. On completion the subscriber emits the accumulator through
 * onSuccess, or calls onComplete if no item arrived. source2 offers the same reduction as a
 * Flowable by wrapping FlowableReduce with RxJavaPlugins.onAssembly.
 */
package com.ralvivan;

public final class ReduceFlowable<T> extends Maybe<T> implements HasSource<T>, SourceProvider<T>{
    public final Flowable<T> source;
    public final BinaryFunction<T, T, T> reducer;

    public ReduceFlowable(Flowable<T> source, BinaryFunction<T, T, T> reducer) {
        this.source = source;
        this.reducer = reducer;
    }

    @Override
    public Publisher<T> source() {
        return this.source;
    }

    @Override
    public Flowable<T> source2() {
        return RxJavaPlugins.onAssembly(new FlowableReduce<>(source, reducer));
    }

    @Override
    public void subscribeActual(MaybeObserver2<? super T> observer) {
        // Each subscription gets its own ReduceSubscriber, so subscribers never share accumulator
        // state.
        source.subscribe(new ReduceSubscriber<>(observer, reducer));
    }

    public static final class ReduceSubscriber<T> implements FlowableSubscriber<T>, Disposable{
        public final MaybeObserver2<? super T> downstream;
        public final BinaryFunction<T, T, T> reducer;
        public Subscription upstream;
        public T accumulator;
        /**
         * Set by any terminal event or by dispose, and it makes all later signals no-ops.
         */
        public boolean done;

        public ReduceSubscriber(MaybeObserver2<? super T> downstream, BinaryFunction<T, T, T> reducer) {
            this.downstream = downstream;
            this.reducer = reducer;
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                // An error that arrives after termination goes to the global handler instead of
                // reaching downstream twice.
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            T accumulator = this.accumulator;
            // A null accumulator can only mean no item arrived, because reducer results are
            // required to be non-null.
            if (accumulator != null) {
                downstream.onSuccess(accumulator);
            } else {
                downstream.onComplete();
            }
        }

        @Override
        public boolean isDisposed() {
            return done;
        }

        @Override
        public void onNext(T o) {
            if (done) {
                return;
            }
            T accumulator = this.accumulator;
            // For example, items 1, 2 and 3 with addition give an accumulator of 1, then 3, then
            // 6, and completion emits onSuccess(6).
            if (accumulator == null) {
                accumulator = o;
            } else {
                try {
                    accumulator = ObjectHelper.requireNonNull(reducer.apply(accumulator, o) , "The reducer returned a null value");
                } catch (Throwable t) {
                    Exceptions.throwIfFatal(t);
                    // Cancels upstream before reporting the error, so no further items are
                    // delivered into a finished reduction.
                    upstream.cancel();
                    onError(t);
                    return;
                }
            }
            this.accumulator = accumulator;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
                // Requests everything, because the subscriber keeps only one running value and
                // never needs backpressure.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void dispose() {
            upstream.cancel();
            done = true;
        }
    }
}
