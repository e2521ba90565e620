package com.ralvivan;

/**
 * A source of items pushed to an EventObserver.
 */
public interface ObservableSource4<T> {

    void subscribe(@NonNull2 EventObserver<? super T> observer);
}
