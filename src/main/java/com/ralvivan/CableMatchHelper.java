package com.ralvivan;

/**
 * The cable pair matching service on the module's power board.
 */
public interface CableMatchHelper {
    boolean startPair() throws InterruptedException;

    boolean closePair() throws InterruptedException;
}
