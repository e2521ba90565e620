/*
 * Callbacks for PON lifecycle events: start, stop, ready, error and close.
 */
package com.ralvivan;

public interface PonStateListener {
    void onStart();

    void onStop();

    void onReady();

    void onError();

    void onClose();
}
