/*
 * Runs ReduceFlowable as a Maybe-style source and passes its outcome to a Subscriber. A success
 * value goes to a DeferredScalarSubscription, while errors and empty completion go straight to the
 * subscriber. The upstream Disposable is kept so that cancelling also disposes the reduce.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;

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
        // Holds the reduce's Disposable, set in onSubscribe, so that cancel can dispose it.
        final AtomicReference<Disposable> upstream = new AtomicReference<Disposable>();
        final DeferredScalarSubscription<T> result = new DeferredScalarSubscription<T>(s) {
            @Override
            public void cancel() {
                super.cancel();
                DisposableHelper.dispose(upstream);
            }
        };
        // The subscriber gets its subscription before the reduce starts, so it can cancel while
        // the upstream is still running.
        s.onSubscribe(result);
        new ReduceFlowable<T>(source, reducer).subscribe(new MaybeObserver2<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                DisposableHelper.setOnce(upstream, d);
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
