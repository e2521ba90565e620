package com.ralvivan;

/**
 * Receives a key event; returning true consumes it.
 */
public interface KeyEventCallback {
    boolean onKeyEvent(int keyCode, int action, int repeatCount, int metaState, int flags, boolean canceled);
}
