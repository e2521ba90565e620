/*
 * Wraps a source of completion-only events so that user hooks run around each stage of one
 * subscription. subscribeActual hands the source a DoOnEachObserver that wraps the downstream
 * observer. That observer runs the subscribe hook before passing itself downstream as the
 * Disposable. It runs the error or complete hooks before forwarding the terminal event, and runs
 * onFinally afterwards. The upstream field is shared by every callback: it is set to DISPOSED when
 * the subscribe hook fails, and later terminal events are then dropped or sent to the global
 * handler.
 */
package com.ralvivan;

public final class DoOnEachObservable extends Completable {

    public final EventConsumer source;
    public final ThrowingConsumer<? super Throwable> onErrorAction;
    public final Action onCompleteAction;
    public final Action onAfterComplete;
    public final ThrowingConsumer<? super Disposable> onSubscribeAction;
    public final Action onFinally;
    public final Action onDispose;


    public DoOnEachObservable(EventConsumer source, ThrowingConsumer<? super Disposable> onSubscribeAction, ThrowingConsumer<? super Throwable> onErrorAction, Action onCompleteAction, Action onAfterComplete, Action onFinally, Action onDispose) {
        this.source = source;
        this.onSubscribeAction = onSubscribeAction;
        this.onErrorAction = onErrorAction;
        this.onCompleteAction = onCompleteAction;
        this.onAfterComplete = onAfterComplete;
        this.onFinally= onFinally;
        this.onDispose = onDispose;
    }

    @Override
    public void subscribeActual(CallbackObserver s) {
        // A new observer is built for each subscription, so its upstream field belongs to that
        // subscription alone.
        source.accept(new DoOnEachObserver(s));
    }

    public final class DoOnEachObserver implements CallbackObserver ,Disposable{

        public final CallbackObserver downstream;

        /**
         * Null until onSubscribe accepts a Disposable. isDisposed and dispose dereference it, so
         * they expect onSubscribe to have run first.
         */
        public Disposable upstream;

        public DoOnEachObserver(CallbackObserver actual) {
            this.downstream = actual;
        }

        @Override
        public void onSubscribe(Disposable d) {
            try {
                onSubscribeAction.accept(d);
            } catch (Throwable ex) {
                // Fatal errors are rethrown. Any other hook failure disposes d, marks the observer
                // as disposed and reports the error downstream through EmptyDisposable.
                Exceptions.throwIfFatal(ex);
                d.dispose();
                upstream = DisposableHelper.DISPOSED;

                EmptyDisposable.error(ex, downstream);
                return;
            }
            // Only the first Disposable is stored; validate rejects a second onSubscribe once
            // upstream is set.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable t) {
            // After a failed subscribe hook the downstream has already had an error, so this one
            // goes to the plugin handler instead.
            if (upstream == DisposableHelper.DISPOSED) {
                RxJavaPlugins.onError(t);
                return;
            }
            try {
                onErrorAction.accept(t);
                // onAfterComplete also runs on the error path. If either hook throws, downstream
                // receives a CompositeException of the original error and the hook error, and
                // onAfterComplete is skipped when onErrorAction throws.
                onAfterComplete.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                t = new CompositeException(t, ex);
            }

            downstream.onError(t);

            runFinally();
        }

        @Override
        public void onComplete() {
            if (upstream == DisposableHelper.DISPOSED) {
                return;
            }

            try {
                onCompleteAction.run();
                onAfterComplete.run();
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                // A hook failure turns completion into an error. The return skips
                // downstream.onComplete and runFinally.
                downstream.onError(t);
                return;
            }

            downstream.onComplete();

            runFinally();
        }

        /**
         * The downstream has already terminated by now, so an onFinally failure can only go to the
         * plugin handler.
         */
        public void runFinally() {
            try {
                onFinally.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(ex);
            }
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void dispose() {
            try {
                // A throwing onDispose is reported globally and does not prevent the upstream
                // disposal below.
                onDispose.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(ex);
            }
            upstream.dispose();

        }
    }
}
