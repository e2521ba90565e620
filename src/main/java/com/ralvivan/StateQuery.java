package com.ralvivan;

/**
 * Switches a light on or off; the calls may block, so the caller can interrupt them.
 */
public interface StateQuery extends Api {
    boolean turnOn() throws InterruptedException;

    boolean turnOff() throws InterruptedException;
}
