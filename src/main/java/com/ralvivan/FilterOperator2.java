package com.ralvivan;

/**
 * The result is one Boolean: FALSE once predicate.d returns false for an item, TRUE if b() arrives
 * first.
 */
public final class FilterOperator2<T> extends SourceTransformBase<T, Boolean> {
    public final ThrowingPredicate<? super T> predicate;

    public FilterOperator2(Flowable<T> source, ThrowingPredicate<? super T> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(Subscriber<? super Boolean> s) {
        // instancie et appele subscribe sur la source
        // transforme les element emis
        source.subscribe(new FilterSubscriber<>(s, predicate));
    }

    public static final class FilterSubscriber<T> extends DeferredScalarSubscription<Boolean> implements FlowableSubscriber<T> {


        public static final long serialVersionUID = -3521127104134758517L;
        public final ThrowingPredicate<? super T> predicate;
        public Subscription upstream;
        /**
         * done blocks every signal after the first terminal one, so at most one result or error
         * reaches i.
         */
        public boolean done;
        public FilterSubscriber(Subscriber<? super Boolean> actual,
                                ThrowingPredicate<? super T> predicate) {
            super(actual);
            this.predicate = predicate;
        }

        @Override
        public void onNext(T t) {
            // ignore toutes valeurs : retire le si un échec avant (ou de la downstream)
            if (done) {
                return;
            }
            // test le prédicat
            boolean b;
            try {
                // A throwing predicate cancels upstream and ends the stream through a(), which
                // sets done.
                b = predicate.test(t);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                upstream.cancel();
                onError(e);
                return;
            }
            if (!b) {
                // si test == false, emet un "false" down stream, autrement ignore l'évenement
                done = true;
                upstream.cancel();
                complete(Boolean.FALSE);
            }
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                // An error arriving after done goes to RxJavaPlugins.onError instead of downstream.
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            complete(Boolean.TRUE);
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                // upstream is stored before downstream.onSubscribe(this), so a cancel() during that call has
                // something to cancel.
                this.upstream = s;
                downstream.onSubscribe(this);
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void cancel() {
            super.cancel();
            upstream.cancel();
        }
    }
}
