/*
 * throwIfFatal rethrows VirtualMachineError, ThreadDeath and LinkageError and returns normally for
 * anything else, null included, so callers can go on handling it.
 */
package com.ralvivan;

/**
 * Rethrows the errors no operator may swallow.
 */
public final class Exceptions {

    private Exceptions() {
        throw new IllegalStateException("No instances!");
    }

    public static void throwIfFatal(Throwable t) {
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        } else if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        } else if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }
}
