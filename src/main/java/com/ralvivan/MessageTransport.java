/*
 * Interface for sending, receiving and building Message objects; build may return null.
 */
package com.ralvivan;

public interface MessageTransport {

    void send(Message msg);

    void onMessage(Message msg);

    @Nullable
    Message build(Message.Builder builder);
}
