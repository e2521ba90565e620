package com.ralvivan;

/**
 * The module's keep-alive: periodic 0xAD frames while enabled.
 */
public interface HeartBeatControl {
    void init();

    void setHeartBeatEnabled(boolean allow);
}
