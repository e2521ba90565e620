package com.ralvivan;

/**
 * Base of the sources of one value or an error; subclasses deliver to subscribeActual.
 */
public abstract class Flow<T> implements MaybeSource<T> {

    @Override
    public final void subscribe(MaybeObserver<? super T> observer) {
        ObjectHelper.requireNonNull(observer, "observer is null");
        subscribeActual(observer);
    }

    public abstract void subscribeActual(@NonNull2 MaybeObserver<? super T> observer);
}
