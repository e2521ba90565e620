package com.ralvivan;

/**
 * A queue an operator can fuse with. requestFusion takes the wanted mode bits (1 synchronous,
 * 2 asynchronous, 4 boundary) and returns the mode granted, 0 for none.
 */
public interface FuseableQueue<T> extends SimpleQueue<T> {

    int requestFusion(int mode);
}
