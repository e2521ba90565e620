package com.ralvivan;

import java.util.concurrent.Callable;

public final class m01<T, U> extends uz0<T, U> {
    public final Callable<? extends U> j;
    public final ov0<? super U, ? super T> k;

    public m01(ct0<T> source, Callable<? extends U> j, ov0<? super U, ? super T> k) {
        super(source);
        this.j = j;
        this.k = k;
    }

    @Override
    public void l6(bd2<? super U> subscriber){
        Object u;
        try {
            // A null initial container is rejected. Any failure is reported to the subscriber, and
            // the source is never subscribed.
            u = nw0.g(j.call(), "The initial value supplied is null");
        } catch (Throwable e) {
            fj1.b(e, subscriber);
            return;
        }

        i.k6(new a<>(subscriber, (U) u, k));
    }

    public static final class a<T, U> extends ej1<U> implements ht0<T> {
        public static final long x = -3589550218733891694L;

        public final ov0<? super U, ? super T> t;

        public final U u;

        public cd2 v;

        public boolean w;

        public a(bd2<? super U> downstream, U u, ov0<? super U, ? super T> t) {
            super(downstream);
            this.t = t;
            this.u = u;
        }

        @Override
        public void j(cd2 s) {
            if (ij1.m(this.v, s)) {
                this.v = s;

                i.j(this);

                // Requests without limit. The container is emitted once, on completion.
                s.i(Long.MAX_VALUE);
            }
        }


        @Override
        public void h(T value) {
            // w marks a terminal state. Later items are ignored, and a later error goes to cl1.Y
            // instead of downstream.
            if (w) {
                return;
            }

            // If the collector throws, upstream is cancelled before the error is reported.
            try {
                t.a(u, value);
            } catch (Throwable e) {
                gv0.b(e);
                v.cancel();
                a(e);
            }
        }


        @Override
        public void a(Throwable ex) {
            if (w) {
                cl1.Y(ex);
                return;
            }

            w = true;

            i.a(ex);
        }


        @Override
        public void b() {
            if (w) {
                return;
            }
            w = true;

            f(u);
        }

        @Override
        public void cancel() {
            // Cancels both downstream delivery and the upstream subscription.
            super.cancel();
            v.cancel();
        }
    }
}
