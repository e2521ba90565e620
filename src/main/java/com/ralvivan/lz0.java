package com.ralvivan;

public final class lz0 extends Completable {

    public final CompletableSource h;
    public final Function<? super Throwable, ? extends CompletableSource> i;

    public lz0(CompletableSource h, Function<? super Throwable, ? extends CompletableSource> i) {
        this.h = h;
        this.i = i;
    }

    @Override
    public void subscribeActual(final CallbackObserver s) {
        // d is handed downstream before subscribing. Both the original and the fallback register
        // their disposables through it, so a downstream dispose reaches whichever one is active.
        final AtomicDisposable d = new AtomicDisposable();
        s.onSubscribe(d);
        h.subscribe(new a(s, d));
    }

    public final class a implements CallbackObserver {
        public final CallbackObserver h;
        public final AtomicDisposable i;

        public a(CallbackObserver downstream, AtomicDisposable sd) {
            this.h = downstream;
            this.i = sd;
        }

        @Override
        public void onError(Throwable e) {
            CompletableSource c;

            // If the mapping function throws, both that exception and the original error are sent
            // on, wrapped together in fv0.
            try {
                c = lz0.this.i.apply(e);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                h.onError(new CompositeException(ex, e));
                return;
            }

            // A null fallback becomes a NullPointerException with the original error as its cause.
            if (c == null) {
                NullPointerException npe = new NullPointerException("The CompletableConsumable returned is null");
                npe.initCause(e);
                h.onError(npe);
                return;
            }

            c.subscribe(new a_2());
        }

        @Override
        public void onComplete() {
            h.onComplete();
        }

        @Override
        public void onSubscribe(Disposable d) {
            i.set(d);
        }

        public final class a_2 implements CallbackObserver {
            @Override
            public void onError(Throwable e) {
                a.this.h.onError(e);
            }

            @Override
            public void onComplete() {
                a.this.h.onComplete();
            }

            @Override
            public void onSubscribe(Disposable d) {
                a.this.i.set(d);
            }
        }
    }
}
