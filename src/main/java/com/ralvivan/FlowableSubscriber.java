package com.ralvivan;

/**
 * A Subscriber that the family's own Flowable operators hand on.
 */
public interface FlowableSubscriber<T> extends Subscriber<T> {
}
