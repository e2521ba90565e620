/*
 * Wraps a source so that errors the predicate accepts turn into normal completion. Each
 * subscription wraps the downstream in a ResumeObserver and passes it to source.accept; completion
 * and the upstream Disposable pass straight through.
 */
package com.ralvivan;

public final class ObservableOnErrorResume extends Completable {

    public final EventConsumer source;

    public final ThrowingPredicate<? super Throwable> predicate;

    public ObservableOnErrorResume(EventConsumer source, ThrowingPredicate<? super Throwable> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(CallbackObserver observer) {
        source.accept(new ResumeObserver(observer));
    }

    public final class ResumeObserver implements CallbackObserver {

        public final CallbackObserver downstream;

        public ResumeObserver(CallbackObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onError(Throwable e) {
            boolean b;

            // If the predicate itself throws, downstream gets, after Exceptions.throwIfFatal, a
            // CompositeException holding both the original error and the predicate's.
            try {
                b = predicate.test(e);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                downstream.onError(new CompositeException(e, ex));
                return;
            }

            if (b) {

                downstream.onComplete();
            } else {
                downstream.onError(e);
            }

        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onSubscribe(Disposable d) {
            downstream.onSubscribe(d);
        }
    }
}
