package com.ralvivan;

/**
 * Joins FuseableQueue and Subscription under one type and adds no members of its own.
 */
public interface TypedSubscriber<T> extends FuseableQueue<T>, Subscription {

}
