package com.ralvivan;

/**
 * The Flowable form of ReduceFlowable: emits the reduced value, or just completes for an empty source.
 */
public final class FlowableReduce<T> extends Flowable<T> {

    final Flowable<T> source;
    final BinaryFunction<T, T, T> reducer;

    public FlowableReduce(Flowable<T> source, BinaryFunction<T, T, T> reducer) {
        this.source = source;
        this.reducer = reducer;
    }

    @Override
    public void subscribeActual(final Subscriber<? super T> s) {
        final DeferredScalarSubscription<T> result = new DeferredScalarSubscription<T>(s);
        s.onSubscribe(result);
        new ReduceFlowable<T>(source, reducer).subscribe(new MaybeObserver2<T>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(T value) {
                result.complete(value);
            }

            @Override
            public void onError(Throwable e) {
                s.onError(e);
            }

            @Override
            public void onComplete() {
                s.onComplete();
            }
        });
    }
}
