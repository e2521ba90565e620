package com.ralvivan;

/**
 * Base of the sources of at most one value; subclasses deliver to subscribeActual.
 */
public abstract class Maybe<T> implements ObservableSource2<T> {

    @Override
    public final void subscribe(MaybeObserver2<? super T> observer) {
        ObjectHelper.requireNonNull(observer, "observer is null");
        subscribeActual(observer);
    }

    public abstract void subscribeActual(@NonNull2 MaybeObserver2<? super T> observer);
}
