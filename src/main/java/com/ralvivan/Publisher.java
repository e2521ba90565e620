package com.ralvivan;

/**
 * A source of items that a Subscriber pulls with Subscription.request.
 */
public interface Publisher<T> {

    void subscribe(Subscriber<? super T> s);
}
