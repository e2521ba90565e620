/*
 * Runs the handheld side of the Wi-Fi box link as a TCP server that takes one client.
 * openConnection binds a listening socket on WifiBoxPdaManager.port. connect then blocks in accept
 * until the box dials in, takes the socket's streams and hands them, with a FrameParser over
 * receiveQueue, to the inherited frame handling. One lazily created instance is shared.
 * recycleStream closes both sockets and clears that instance, so the next getInstance call builds
 * a new object, and openConnection must run again before connect.
 */
package com.ralvivan;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The ONU channel of platform BoxWifi: the Wi-Fi box connects as a TCP client to the handheld's
 * server on WifiBoxPdaManager.port and speaks the same frames as the box over Bluetooth
 * (BoxFrameConnection).
 */
public final class WifiBoxConnection extends BoxFrameConnection {

    public final static String TAG = "WifiBoxConnection";

    /**
     * Set by getInstance on first use and cleared by recycleStream, so each disconnect leads to a
     * new object on the next getInstance.
     */
    public static WifiBoxConnection instance = null;

    public ServerSocket serverSocket;
    public Socket socket;

    public static WifiBoxConnection getInstance() {
        if (instance == null) {
            instance = new WifiBoxConnection();
        }
        return instance;
    }

    @Override
    public final synchronized void recycleStream() {
        // The parent's streams are recycled before the sockets close, and the finally block clears
        // both sockets and the shared instance even when a close throws.
        super.recycleStream();
        try {
            if (socket != null) {
                socket.close();
            }
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (final IOException e) {
            LogUtil.error(TAG, "recycleStream:socket", e);
        } finally {
            socket = null;
            serverSocket = null;
            instance = null;
        }
    }

    /** Listens on WifiBoxPdaManager.port for the box. */
    @Override
    public final void openConnection() throws IOException {
        serverSocket = new ServerSocket();
        // Reuse is set before bind so the port can be bound again right after an earlier listener
        // closed, and a backlog of 1 asks for a single pending connection.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(WifiBoxPdaManager.port), 1);
        // With this timeout, accept in connect throws SocketTimeoutException when no box connects
        // within connectTimeout milliseconds.
        serverSocket.setSoTimeout(WifiBoxPdaManager.connectTimeout);
        notifySessionCreated();
    }

    /** Waits up to WifiBoxPdaManager.connectTimeout for the box to connect. */
    @Override
    public void connect() throws IOException {
        // If already connected, connect returns without accepting again, so a second call keeps
        // the current socket and parser.
        if (isConnected()) {
            return;
        }
        try {
            socket = serverSocket.accept();
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            LogUtil.info(TAG, "box connected-->" + socket.getRemoteSocketAddress());
        } catch (IOException e) {
            // After a failed or timed-out accept, listeners are told first, then both sockets are
            // closed and the instance cleared before the exception is rethrown.
            notifyException(e);
            recycleStream();
            throw e;
        }
        // The parser is built only after the streams exist, and super.connect then starts the
        // inherited frame handling on them.
        commandChannel = new FrameParser(receiveQueue);
        super.connect();
    }

    @Override
    public final boolean isConnected() {
        // Socket.isConnected stays true after the peer closes its end, so this reports false only
        // once this side has closed or cleared the socket.
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public void disconnect() {
        // The sockets close first, then the parent disconnects, and the session-closed notice goes
        // out last.
        recycleStream();
        super.disconnect();
        notifySessionClosed();
    }
}
