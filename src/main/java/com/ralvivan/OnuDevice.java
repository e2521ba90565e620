/*
 * Contract for a device reached through a CommandChannel: connection and error status, commands
 * bounded by a timeout or a retry count, and closing.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.io.IOException;

public interface OnuDevice {
    boolean isConnected();

    OnuConst.ErrorNO getErrorNo();

    String execCommand(long timeoutMills, String... commands) throws IOException, InterruptedException;

    OnuConst.ErrorNO getStatus();

    String execWithRetry(String message, int retry, String... commands) throws InterruptedException, IOException;

    void close();
    CommandChannel getSession();
}
