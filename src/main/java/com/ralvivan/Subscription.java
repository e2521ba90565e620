package com.ralvivan;

/**
 * The link between a Publisher and one Subscriber: asks for n more items or cancels.
 */
public interface Subscription {

    void request(long n);

    void cancel();
}
