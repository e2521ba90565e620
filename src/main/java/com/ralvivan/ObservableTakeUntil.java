package com.ralvivan;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Completes or fails with the main source unless other terminates first. Either way exactly one
 * terminal event reaches downstream.
 */
public final class ObservableTakeUntil extends Completable {

    public final Completable source;

    public final EventConsumer other;

    public ObservableTakeUntil(Completable source, EventConsumer other) {
        this.source = source;
        this.other = other;
    }

    @Override
    public void subscribeActual(CallbackObserver observer) {
        TakeUntilMainObserver parent = new TakeUntilMainObserver(observer);
        // Downstream gets the disposable before either source is subscribed, so it can cancel
        // before any signal.
        observer.onSubscribe(parent);
        // other is wired before source, so a signal from other can end the sequence before the
        // main source starts.
        other.accept(parent.otherObserver);
        source.subscribe(parent);
    }


    public static final class TakeUntilMainObserver
            extends AtomicReference<Disposable>
            implements CallbackObserver, Disposable {


        public static final long serialVersionUID = 3533011714830024923L;
        public final CallbackObserver downstream;

        public final AtomicBoolean done;

        public final TakeUntilOtherObserver otherObserver;

        /**
         * Constructs a new TakeUntilMainObserver with the actual downstream observer.
         *
         * @param actual the actual downstream observer
         */
        public TakeUntilMainObserver(CallbackObserver actual) {
            this.downstream = actual;
            this.otherObserver = new TakeUntilOtherObserver(this);
            this.done = new AtomicBoolean();
        }

        @Override
        public void onComplete() {
            // done lets only the first terminal signal through, and the winner disposes the other
            // side.
            if (done.compareAndSet(false, true)) {
                DisposableHelper.dispose(otherObserver);
                downstream.onComplete();
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.set(this, d);
        }

        /**
         * Called when the main source signals an error.
         *
         * @param e the error
         */
        @Override
        public void onError(Throwable e) {

            if (done.compareAndSet(false, true)) {
                DisposableHelper.dispose(otherObserver);
                downstream.onError(e);
            } else {
                // Errors arriving after termination are not delivered downstream but reported
                // globally.
                RxJavaPlugins.onError(e);
            }

        }

        /**
         * Called when the other source signals an error.
         *
         * @param e the error
         */

        public void innerError(Throwable e) {
            if (done.compareAndSet(false, true)) {
                DisposableHelper.dispose(this);
                downstream.onError(e);
            } else {
                RxJavaPlugins.onError(e);
            }
        }


        public void innerComplete() {
            if (done.compareAndSet(false, true)) {
                DisposableHelper.dispose(this);
                downstream.onComplete();
            }
        }

        /**
         * Returns true once this observer has terminated or been disposed.
         *
         * @return true if done
         */
        @Override
        public boolean isDisposed() {
            // True after any terminal signal as well as after dispose.
            return done.get();
        }

        /**
         * First dispose the main upstream and then the other source.
         */
        @Override
        public void dispose() {
            // Runs once only, disposing the main upstream first and then other.
            if (done.compareAndSet(false, true)) {
                DisposableHelper.dispose(this);
                DisposableHelper.dispose(otherObserver);
            }
        }

        /**
         * Handles the termination signal coming from the other source.
         */

        public static final class TakeUntilOtherObserver
                extends AtomicReference<Disposable>
                implements CallbackObserver {
            public static final long serialVersionUID = 5176264485428790318L;
            public final TakeUntilMainObserver parent;

            /**
             * Constructs the other observer with a reference to the parent.
             *
             * @param parent the parent
             */
            public TakeUntilOtherObserver(TakeUntilMainObserver parent) {
                this.parent = parent;
            }

            @Override
            public void onComplete() {
                parent.innerComplete();
            }

            @Override
            public void onSubscribe(Disposable d) {
                DisposableHelper.set(this, d);
            }

            @Override
            public void onError(Throwable e) {
                parent.innerError(e);
            }
        }
    }
}
