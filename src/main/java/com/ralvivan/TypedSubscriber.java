package com.ralvivan;

/**
 * Joins yw0 and cd2 under one type and adds no members of its own.
 */
public interface TypedSubscriber<T> extends FuseableQueue<T>, Subscription {

}
