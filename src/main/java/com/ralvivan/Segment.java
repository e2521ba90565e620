package com.ralvivan;

/**
 * A piece of a buffer: data[pos..limit) is readable. Segments link in a list through next and prev;
 * a shared one is read by more than one buffer and may not be reused.
 */
public final class Segment {

    public static final int SIZE = 8192;

    public final byte[] data;
    public int pos;
    public int limit;
    public boolean shared;
    public Segment next;
    public Segment prev;

    public Segment() {
        this.data = new byte[SIZE];
    }
}
