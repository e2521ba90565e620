package com.ralvivan;

import java.io.IOException;

/**
 * A byte channel to the module: frames are written as they are and read back cut out between
 * FrameConstants.startMarker and endMarker.
 */
public interface BoxChannel {

    void connect() throws IOException;

    void disconnect();

    void openConnection() throws IOException;

    boolean isConnected();

    void write(byte[] data) throws IOException;

    void writeAsync(byte[] data) throws IOException;

    byte[] readBlocking(long timeOutMilliSeconds) throws IOException, InterruptedException;

    void readAsync(long timeOutMilliSeconds, Callback callback) throws IOException;

    void flush();

    void clearCache();

    void addListener(ConnectionListener listener);

    void removeListener(ConnectionListener listener);

    /**
     * Frames read by readAsync, one call per valid frame; onError ends the reading.
     */
    interface Callback {
        void onReceive(byte[] response);

        void onError(Exception e);
    }
}
