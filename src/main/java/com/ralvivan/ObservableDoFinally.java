/*
 * Completable operator that runs an Action at most once, after the first of completion, error or
 * disposal. subscribeActual wraps the downstream observer in DoFinallyObserver and hands it to the
 * source. The observer forwards each signal and then calls runFinally, where an AtomicInteger
 * compare-and-set from 0 to 1 lets only the first of those paths run the action.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicInteger;

public final class ObservableDoFinally extends Completable {

    final EventConsumer source;

    final Action onFinally;

    public ObservableDoFinally(EventConsumer source, Action onFinally) {
        this.source = source;
        this.onFinally = onFinally;
    }

    @Override
    public void subscribeActual(CallbackObserver s) {
        source.accept(new DoFinallyObserver(s, onFinally));
    }

    public static final class DoFinallyObserver extends AtomicInteger implements CallbackObserver, Disposable {

        private static final long serialVersionUID = 4109457741734051389L;

        final CallbackObserver downstream;

        final Action onFinally;

        Disposable upstream;
        public DoFinallyObserver(CallbackObserver actual, Action onFinally) {
            this.downstream = actual;
            this.onFinally = onFinally;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }


        @Override
        public void onError(Throwable t) {
            // Downstream is told of the terminal event before the action runs.
            downstream.onError(t);
            runFinally();
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
            runFinally();
        }

        @Override
        public void dispose() {
            upstream.dispose();
            runFinally();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }


        public void runFinally() {
            if (compareAndSet(0, 1)) {
                try {
                    onFinally.run();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    // Non-fatal errors from the action go to RxJavaPlugins.onError, because the
                    // downstream has already terminated.
                    RxJavaPlugins.onError(ex);
                }
            }
        }
    }
}
