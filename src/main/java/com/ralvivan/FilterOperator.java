/*
 * Filters a Flowable's values with a predicate that may throw. At subscription it picks a
 * conditional or a plain filtering subscriber, depending on whether the downstream can report
 * acceptance. Both variants forward only matching values and request one more upstream value for
 * each value that test rejects. In fused mode they apply the predicate inside poll and signal the
 * downstream with null.
 */
package com.ralvivan;

public final class FilterOperator<T> extends SourceTransformBase<T, T> {

    public final ThrowingPredicate<? super T> predicate;

    public FilterOperator(Flowable<T> source, ThrowingPredicate<? super T> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> subscriber) {
        // The conditional variant passes the downstream's own test result back, so a value the
        // downstream refuses also counts as not consumed.
        if (subscriber instanceof ConditionalObserver) {
            source.subscribe(new ConditionalFilterSubscriber<T>((ConditionalObserver<? super T>) subscriber, predicate));
        } else {
            source.subscribe(new FilterSubscriber<T>(subscriber, predicate));
        }
    }

    public static final class FilterSubscriber<T>
            extends BasicFuseableSubscriber<T, T>
            implements ConditionalObserver<T> {
        public final ThrowingPredicate<? super T> predicate;

        public FilterSubscriber(Subscriber<? super T> actual, ThrowingPredicate<? super T> predicate) {
            super(actual);
            this.predicate = predicate;
        }

        @Override
        public void onNext(T value) {
            // A rejected value used up one unit of demand without reaching the downstream, so one
            // replacement is requested.
            if (!test(value)) {
                subscription.request(1);
            }
        }

        @Override
        public boolean test(T value) {
            if (done) {
                return false;
            }

            // A nonzero sourceMode means values are drained through poll, so onNext with null only
            // signals that data is available.
            if (sourceMode != 0) {
                downstream.onNext(null);
                return true;
            }

            boolean match;

            try {
                match = predicate.test(value);
            } catch (Throwable e) {
                // A throwing predicate ends the stream through fail, and returning true stops
                // onNext from requesting more.
                fail(e);
                return true;
            }
            if (match) {
                downstream.onNext(value);
            }
            return match;
        }

        @Override
        public int requestFusion(int mode) {
            return establishFusion(mode);
        }

        @Nullable
        @Override
        public T poll() throws Exception {
            TypedSubscriber<T> qs = queue;
            ThrowingPredicate<? super T> f = predicate;
            for (; ; ) {
                T v = qs.poll();
                if (v == null) {
                    return null;
                }
                if (f.test(v)) {
                    return v;
                }

                // In mode 2, each skipped value is replaced by requesting one more from the queue;
                // other modes make no request.
                if (sourceMode == 2) {
                    qs.request(1);
                }
            }
        }
    }


    public static final class ConditionalFilterSubscriber<T>
            extends BasicFuseableConditionalSubscriber<T, T> {

        public final ThrowingPredicate<? super T> predicate;

        public ConditionalFilterSubscriber(ConditionalObserver<? super T> actual,
                                    ThrowingPredicate<? super T> predicate) {
            super(actual);
            this.predicate = predicate;
        }

        @Override
        public void onNext(T value) {
            if (!test(value)) {
                subscription.request(1);
            }
        }

        @Override
        public boolean test(T value) {
            if (done) {
                return false;
            }

            if (sourceMode != 0) {
                return downstream.test(null);
            }

            boolean match;

            try {
                match = predicate.test(value);
            } catch (Throwable e) {
                fail(e);
                return true;
            }

            if (match) {
                // Returns the downstream's verdict, so a match that the downstream refuses still
                // leads onNext to request a replacement.
                return downstream.test(value);
            }
            return false;
        }

        @Override
        public int requestFusion(int mode) {
            return establishFusion(mode);
        }

        @Nullable
        @Override
        public T poll() throws Exception {
            TypedSubscriber<T> qs = queue;
            ThrowingPredicate<? super T> f = predicate;

            for (; ; ) {
                T v = qs.poll();
                if (v == null) {
                    return null;
                }

                if (f.test(v)) {
                    return v;
                }

                // This is the same replenishment as in the plain variant: only mode 2 requests one
                // more per skipped value.
                if (sourceMode == 2) {
                    qs.request(1);
                }
            }
        }
    }
}
