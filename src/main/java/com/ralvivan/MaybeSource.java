package com.ralvivan;

/**
 * A source of one value or an error.
 */
public interface MaybeSource<T> {

    void subscribe(@NonNull2 MaybeObserver<? super T> observer);
}
