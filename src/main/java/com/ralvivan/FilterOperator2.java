package com.ralvivan;

/**
 * The result is one Boolean: FALSE once predicate.d returns false for an item, TRUE if b() arrives
 * first.
 */
public final class FilterOperator2<T> extends uz0<T, Boolean> {
    public final ew0<? super T> predicate;

    public FilterOperator2(ct0<T> source, ew0<? super T> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public void l6(bd2<? super Boolean> s) {
        // instancie et appele subscribe sur la source
        // transforme les element emis
        i.k6(new FilterSubscriber<>(s, predicate));
    }

    public static final class FilterSubscriber<T> extends ej1<Boolean> implements ht0<T> {


        public static final long serialVersionUID = -3521127104134758517L;
        public final ew0<? super T> predicate;
        public cd2 upstream;
        /**
         * done blocks every signal after the first terminal one, so at most one result or error
         * reaches i.
         */
        public boolean done;
        public FilterSubscriber(bd2<? super Boolean> actual,
                                ew0<? super T> predicate) {
            super(actual);
            this.predicate = predicate;
        }

        @Override
        public void h(T t) {
            // ignore toutes valeurs : retire le si un échec avant (ou de la downstream)
            if (done) {
                return;
            }
            // test le prédicat
            boolean b;
            try {
                // A throwing predicate cancels upstream and ends the stream through a(), which
                // sets done.
                b = predicate.d(t);
            } catch (Throwable e) {
                gv0.b(e);
                upstream.cancel();
                a(e);
                return;
            }
            if (!b) {
                // si test == false, emet un "false" down stream, autrement ignore l'évenement
                done = true;
                upstream.cancel();
                f(Boolean.FALSE);
            }
        }

        @Override
        public void a(Throwable t) {
            if (done) {
                // An error arriving after done goes to cl1.Y instead of downstream.
                cl1.Y(t);
                return;
            }
            done = true;
            i.a(t);
        }

        @Override
        public void b() {
            if (done) {
                return;
            }
            done = true;
            f(Boolean.TRUE);
        }

        @Override
        public void j(cd2 s) {
            if (ij1.m(this.upstream, s)) {
                // upstream is stored before i.j(this), so a cancel() during that call has
                // something to cancel.
                this.upstream = s;
                i.j(this);
                s.i(Long.MAX_VALUE);
            }
        }

        @Override
        public void cancel() {
            super.cancel();
            upstream.cancel();
        }
    }
}
