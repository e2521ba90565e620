package com.ralvivan;

public final class lz0 extends ts0 {

    public final zs0 h;
    public final bw0<? super Throwable, ? extends zs0> i;

    public lz0(zs0 h, bw0<? super Throwable, ? extends zs0> i) {
        this.h = h;
        this.i = i;
    }

    @Override
    public void I0(final ws0 s) {
        // d is handed downstream before subscribing. Both the original and the fallback register
        // their disposables through it, so a downstream dispose reaches whichever one is active.
        final lw0 d = new lw0();
        s.c(d);
        h.f(new a(s, d));
    }

    public final class a implements ws0 {
        public final ws0 h;
        public final lw0 i;

        public a(ws0 downstream, lw0 sd) {
            this.h = downstream;
            this.i = sd;
        }

        @Override
        public void a(Throwable e) {
            zs0 c;

            // If the mapping function throws, both that exception and the original error are sent
            // on, wrapped together in fv0.
            try {
                c = lz0.this.i.a(e);
            } catch (Throwable ex) {
                gv0.b(ex);
                h.a(new fv0(ex, e));
                return;
            }

            // A null fallback becomes a NullPointerException with the original error as its cause.
            if (c == null) {
                NullPointerException npe = new NullPointerException("The CompletableConsumable returned is null");
                npe.initCause(e);
                h.a(npe);
                return;
            }

            c.f(new a_2());
        }

        @Override
        public void b() {
            h.b();
        }

        @Override
        public void c(yu0 d) {
            i.b(d);
        }

        public final class a_2 implements ws0 {
            @Override
            public void a(Throwable e) {
                a.this.h.a(e);
            }

            @Override
            public void b() {
                a.this.h.b();
            }

            @Override
            public void c(yu0 d) {
                a.this.i.b(d);
            }
        }
    }
}
