/*
 * Flowable subscriber with an added boolean test for each item.
 */
package com.ralvivan;

public interface ConditionalObserver<T>  extends FlowableSubscriber<T> {
    boolean test(T t);
}
