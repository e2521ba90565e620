/*
 * Runs a Completable source and, if it fails, subscribes to a fallback that errorMapper builds
 * from the error; completion passes straight through. The source's disposable and then the
 * fallback's go into the one AtomicDisposable given to downstream, so disposing it reaches
 * whichever is active.
 */
package com.ralvivan;

public final class CompletableResumeNext extends Completable {

    public final CompletableSource source;
    public final Function<? super Throwable, ? extends CompletableSource> errorMapper;

    public CompletableResumeNext(CompletableSource source, Function<? super Throwable, ? extends CompletableSource> errorMapper) {
        this.source = source;
        this.errorMapper = errorMapper;
    }

    @Override
    public void subscribeActual(final CallbackObserver s) {
        final AtomicDisposable d = new AtomicDisposable();
        // Downstream gets the container before the source is subscribed, so it can dispose even
        // during subscription.
        s.onSubscribe(d);
        source.subscribe(new ResumeNextObserver(s, d));
    }

    public final class ResumeNextObserver implements CallbackObserver {
        public final CallbackObserver downstream;
        public final AtomicDisposable sd;

        public ResumeNextObserver(CallbackObserver downstream, AtomicDisposable sd) {
            this.downstream = downstream;
            this.sd = sd;
        }

        @Override
        public void onError(Throwable e) {
            CompletableSource c;

            // If the mapping function throws, both that exception and the original error are sent
            // on, wrapped together in CompositeException.
            try {
                c = CompletableResumeNext.this.errorMapper.apply(e);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                downstream.onError(new CompositeException(ex, e));
                return;
            }

            // A null fallback fails with a NullPointerException whose cause is the original error.
            if (c == null) {
                NullPointerException npe = new NullPointerException("The CompletableConsumable returned is null");
                npe.initCause(e);
                downstream.onError(npe);
                return;
            }

            // Errors from the fallback go downstream on their own, without the original error.
            c.subscribe(new FallbackObserver());
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onSubscribe(Disposable d) {
            sd.set(d);
        }

        public final class FallbackObserver implements CallbackObserver {
            @Override
            public void onError(Throwable e) {
                ResumeNextObserver.this.downstream.onError(e);
            }

            @Override
            public void onComplete() {
                ResumeNextObserver.this.downstream.onComplete();
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Storing the fallback's disposable in the shared container lets downstream's
                // dispose reach the fallback.
                ResumeNextObserver.this.sd.set(d);
            }
        }
    }
}
