/*
 * Api extension with two interruptible blocking checks: availability and completion.
 */
package com.ralvivan;

public interface BlockingGate extends Api {
     boolean isAvailable() throws InterruptedException;

     boolean isFinished() throws InterruptedException;
}
