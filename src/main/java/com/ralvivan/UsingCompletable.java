/*
 * Ties a resource's lifetime to a Completable. On subscription it gets the resource, builds a
 * CompletableSource from it, and releases the resource with disposer when that source ends or the
 * subscriber disposes. With eager set, the release runs before the downstream hears of the end,
 * and a release error is merged into, or replaces, the signal. Otherwise the downstream is
 * signalled first and release errors go to RxJavaPlugins. UsingObserver keeps the resource in its
 * own AtomicReference and swaps in itself as a marker, so the first of termination or disposal
 * releases it.
 */
package com.ralvivan;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public final class UsingCompletable<R> extends Completable {
    public final Callable<R> resourceSupplier;
    public final Function<? super R, ? extends CompletableSource> completableFunction;
    public final ThrowingConsumer<? super R> disposer;
    public final boolean eager;

    public UsingCompletable(Callable<R> resourceSupplier,
                            Function<? super R, ? extends CompletableSource> completableFunction, ThrowingConsumer<? super R> disposer, boolean eager) {
        this.resourceSupplier = resourceSupplier;
        this.completableFunction = completableFunction;
        this.disposer = disposer;
        this.eager = eager;
    }

    @Override
    public void subscribeActual(CallbackObserver s) {
        R resource;
        try {
            // If the supplier fails, the subscriber gets the error and nothing is released, since
            // no resource exists.
            resource = resourceSupplier.call();
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            EmptyDisposable.error(ex, s);
            return;
        }

        CompletableSource cs;

        try {
            cs = ObjectHelper.requireNonNull(completableFunction.apply(resource),
                    "The completableFunction returned a null CompletableSource");
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);

            // When eager, the release runs before the error is signalled. If the release also
            // fails, both errors reach the subscriber together as a CompositeException.
            if (eager) {
                try {
                    disposer.accept(resource);
                } catch (Throwable exc) {
                    Exceptions.throwIfFatal(exc);
                    EmptyDisposable.error(new CompositeException(ex, exc), s);
                    return;
                }
            }

            EmptyDisposable.error(ex, s);

            // When not eager, the error is delivered first and the release follows. A release
            // failure can only go to the global handler.
            if (!eager) {
                try {
                    disposer.accept(resource);
                } catch (Throwable exc) {
                    Exceptions.throwIfFatal(exc);
                    RxJavaPlugins.onError(exc);
                }
            }

            return;
        }

        // From here on UsingObserver owns the resource and releases it.
        cs.subscribe(new UsingObserver<R>(s, resource, disposer, eager));
    }



    public static final class UsingObserver<R> extends AtomicReference<Object>
            implements CallbackObserver, Disposable {

        public static final long serialVersionUID = -674404550052917487L;
        public final CallbackObserver downstream;
        public final ThrowingConsumer<? super R> disposer;
        public final boolean eager;
        public Disposable upstream;
        /**
         * The resource is the AtomicReference's starting value. Once it is swapped for this, it
         * counts as released.
         */
        public UsingObserver(CallbackObserver actual, R resource, ThrowingConsumer<? super R> disposer, boolean eager) {
            super(resource);
            this.downstream = actual;
            this.disposer = disposer;
            this.eager = eager;
        }

        @Override
        public void onError(Throwable e) {
            // Marking upstream DISPOSED makes isDisposed true after termination.
            upstream = DisposableHelper.DISPOSED;

            if (eager) {
                // getAndSet hands the resource to one caller only. Finding this means dispose
                // already released it, so the error is not delivered.
                Object resource = getAndSet(this);
                if (resource != this) {
                    try {
                        disposer.accept((R)resource);
                    } catch (Throwable ex) {
                        Exceptions.throwIfFatal(ex);
                        // The source error and the release error travel on together as a
                        // CompositeException.
                        e = new CompositeException(e, ex);
                    }
                } else {
                    return;
                }
            }

            downstream.onError(e);

            if (!eager) {
                disposeResource();
            }
        }

        @Override
        public void onComplete() {
            upstream = DisposableHelper.DISPOSED;

            if (eager) {
                Object resource = getAndSet(this);
                if (resource != this) {
                    try {
                        disposer.accept((R)resource);
                    } catch (Throwable ex) {
                        Exceptions.throwIfFatal(ex);
                        // A failed eager release turns the completion into an error that carries
                        // only the release exception.
                        downstream.onError(ex);
                        return;
                    }
                } else {
                    return;
                }
            }
            downstream.onComplete();

            if (!eager) {
                disposeResource();
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Only the first upstream is accepted. This observer is passed downstream as the
            // Disposable, so the downstream's dispose also releases the resource.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        /**
         * Releases the resource at most once. Whichever of termination or dispose swaps it out
         * first does the release, and a failure goes to RxJavaPlugins.
         */
        public void disposeResource() {
            Object resource = getAndSet(this);
            if (resource != this) {
                try {
                    disposer.accept((R)resource);
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    RxJavaPlugins.onError(ex);
                }
            }
        }

        @Override
        public boolean isDisposed() {
            // Reads upstream, so it needs onSubscribe or a terminal signal to have set it first.
            return upstream.isDisposed();
        }

        @Override
        public void dispose() {
            // The upstream is stopped before the resource is released, so the source does not keep
            // using a released resource.
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
            disposeResource();
        }
    }
}
