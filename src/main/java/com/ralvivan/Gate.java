/*
 * Declares interruptible enter and exit attempts, each reporting success as a boolean.
 */
package com.ralvivan;

public interface Gate {
      boolean  tryEnter( ) throws InterruptedException;
      boolean  tryExit( ) throws InterruptedException;
}
