package com.ralvivan;

/**
 * Something that delivers key events while started.
 */
public interface KeyEventSource {
    void start();

    void stop();

    boolean isStarted();
}
