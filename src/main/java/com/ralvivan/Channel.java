package com.ralvivan;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

/**
 * A BoxChannel that also carries the ONU shell: login/logout, command lines and the prompt.
 */
public interface Channel extends BoxChannel {

    boolean isLoggedIn();

    void login() throws SocketException, IOException;

    void logout();

    void sendCommand(String command) throws IOException;

    String readUntilPrompt(long timeOutMillis, String... promptStrings) throws IOException;

    void sendBytes(byte[] data) throws IOException;

    byte[] readBytes(long timeoutMillis) throws IOException;

    void setAutoReconnect(boolean set);

    void setTimeout(TimeUnit unit, long amount);
}
