/*
 * Applies a mapping function to each item a source emits and forwards the results downstream.
 * Subscribing wraps the downstream observer in MapSubscriber and subscribes that wrapper to the
 * source. Items then arrive in one of two ways: they are pushed through onNext, or, when fusion
 * was negotiated, they are pulled through poll. Each path applies the mapper itself.
 */
package com.ralvivan;

/**
 * Maps the values emitted by the source ObservableSource into other objects.
 *
 * @param <T> the source value type
 * @param <U> the result value type
 */
public final class MapOperator<T, U> extends UpstreamObservable<T, U> {
    public final Function<? super T, ? extends U> mapper;

    public MapOperator(ObservableSource4<T> source, Function<? super T, ? extends U> mapper) {
        super(source);
        this.mapper = mapper;
    }

    @Override
    public void subscribeActual(EventObserver<? super U> t) {
        source.subscribe(new MapSubscriber<T, U>(t, mapper));
    }

    public static final class MapSubscriber<T, U> extends BaseFuseSubscriber<T, U> {
        public final Function<? super T, ? extends U> mapper;

        public MapSubscriber(EventObserver<? super U> actual, Function<? super T, ? extends U> mapper) {
            super(actual);
            this.mapper = mapper;
        }

        @Override
        public void onNext(T t) {
            // Once done is set, any further items are ignored.
            if (done) {
                return;
            }

            // In a fused mode onNext only signals that data is ready, passing null; the downstream
            // then calls poll, which maps the queued item.
            if (sourceMode != 0) {
                actual.onNext(null);
                return;
            }

            U v;

            try {
                // A null result or a thrown exception goes to fail instead, and no item is emitted
                // downstream.
                v = ObjectHelper.requireNonNull(mapper.apply(t),
                        "The mapper function returned a null value.");
            } catch (Throwable ex) {
                fail(ex);
                return;
            }
            actual.onNext(v);
        }

        @Nullable
        @Override
        public U poll() throws Exception {
            T t = queueSubscription.poll();
            // A null from the queue means it is empty and is returned as null, while a null from
            // the mapper throws.
            return t != null ? ObjectHelper.requireNonNull(mapper.apply(t), "The mapper function returned a null value.") : null;
        }

        @Override
        public int requestFusion(int mode) {
            return transitiveBoundaryFusion(mode);
        }
    }
}
