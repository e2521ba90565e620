package com.ralvivan;

/**
 * Session events of a connection (AbstractConnection's notify methods).
 */
public interface ConnectionListener {
    void onSessionCreated();

    void onSessionOpened();

    void onSessionIdle();

    void onSessionClosed();

    void onMessageSent(Object message);

    void onMessageReceived(Object message);

    void onExceptionCaught(Exception exception);
}
