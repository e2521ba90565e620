/*
 * Turns a callback-driven source into a Completable: each subscriber gets its own CreateEmitter,
 * which the source uses to signal completion or error and to register a resource to release. The
 * emitter keeps that resource in an atomic reference that each terminal signal swaps for DISPOSED,
 * so at most one of onComplete and onError reaches downstream.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Wraps an ObservableSource3 instance and calls its subscribe() method for each
 * individual CallbackObserver.
 *
 * @see Completable
 */
public final class ObservableCreate extends com.ralvivan.Completable {

    public final ObservableSource3 source;

    public ObservableCreate(ObservableSource3 source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(CallbackObserver observer) {
        CreateEmitter parent = new CreateEmitter(observer);
        // The emitter is handed to the observer before the source runs, so the observer can
        // dispose it even while the source is still subscribing.
        observer.onSubscribe(parent);

        try {
            source.subscribe(parent);
        } catch (Throwable ex) {
            // An error thrown by the source, once Exceptions.throwIfFatal has seen it, goes out
            // through the emitter; if the emitter already ended, it goes to RxJavaPlugins.onError
            // instead.
            Exceptions.throwIfFatal(ex);
            parent.onError(ex);
        }
    }

    public static final class CreateEmitter
            extends AtomicReference<Disposable>
            implements Emitter2, Disposable {

        public static final long serialVersionUID = -2467358622224974244L;

        public final CallbackObserver downstream;

        public CreateEmitter(CallbackObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onError(Throwable e) {
            if (!tryOnError(e)) {
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (get() != DisposableHelper.DISPOSED) {
                // getAndSet makes the switch atomic: if two threads race, only the one that gets
                // back a value other than DISPOSED notifies downstream.
                Disposable d = getAndSet(DisposableHelper.DISPOSED);
                if (d != DisposableHelper.DISPOSED) {
                    try {
                        downstream.onComplete();
                    } finally {
                        // The registered resource is released even if downstream throws; null
                        // means nothing was registered.
                        if (d != null) {
                            d.dispose();
                        }
                    }
                }
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.set(this, d);
        }

        @Override
        public void onSubscribeFunction(Cancellable c) {
            onSubscribe(new CancellableDisposable(c));
        }

        @Override
        public boolean tryOnError(Throwable e) {
            // A null error is replaced by a NullPointerException so downstream always receives a
            // non-null Throwable.
            if (e == null) {
                e = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
            }
            if (get() != DisposableHelper.DISPOSED) {
                Disposable d = getAndSet(DisposableHelper.DISPOSED);
                if (d != DisposableHelper.DISPOSED) {
                    try {
                        downstream.onError(e);
                    } finally {
                        if (d != null) {
                            d.dispose();
                        }
                    }
                    return true;
                }
            }
            // false tells the caller the emitter had already ended and the error was not
            // delivered.
            return false;
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public String toString() {
            return String.format("%s{%s}", CreateEmitter.class.getSimpleName(), super.toString());
        }
    }
}
