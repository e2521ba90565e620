package com.ralvivan;

/**
 * 可观察的源（被观察者）
 */
public interface ObservableSource2<T> {

    /**
     * 订阅观察者
     */
    void subscribe(@NonNull2 MaybeObserver2<? super T> observer);

}
