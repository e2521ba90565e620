package com.ralvivan;

/**
 * The base of the module managers: init sets up what a manager needs before its first call.
 */
public interface Api {
    void init();
}
