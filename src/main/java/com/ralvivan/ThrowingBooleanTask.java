/*
 * A single true-or-false check that may throw any exception.
 */
package com.ralvivan;

public interface ThrowingBooleanTask {
    boolean check() throws Exception;
}
