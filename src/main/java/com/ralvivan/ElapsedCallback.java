/*
 * Callback that receives an elapsed time in milliseconds and may throw any exception.
 */
package com.ralvivan;

public interface ElapsedCallback {
    void onElapsed(long ms) throws Exception;
}
