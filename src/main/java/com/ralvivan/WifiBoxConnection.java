package com.ralvivan;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

/**
 * The ONU channel of platform BoxWifi: the Wi-Fi box connects as a TCP client to the handheld's
 * server on WifiBoxPdaManager.port and speaks the same frames as the box over Bluetooth (power,
 * B9 telnet on/off, C9 one command line, the shell's text back until its prompt).
 */
public final class WifiBoxConnection extends AbstractConnection implements Channel {

    public final static String TAG = "WifiBoxConnection";

    public static WifiBoxConnection instance = null;

    // 标识是否已登录
    public boolean loggedIn;
    public ServerSocket serverSocket;
    public Socket socket;
    public FrameParser commandChannel;

    public static WifiBoxConnection getInstance() {
        if (instance == null) {
            instance = new WifiBoxConnection();
        }
        return instance;
    }

    @Override
    public final synchronized void recycleStream() {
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
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(WifiBoxPdaManager.port), 1);
        serverSocket.setSoTimeout(WifiBoxPdaManager.connectTimeout);
        notifySessionCreated();
    }

    /** Waits up to WifiBoxPdaManager.connectTimeout for the box to connect. */
    @Override
    public void connect() throws IOException {
        if (isConnected()) {
            return;
        }
        try {
            socket = serverSocket.accept();
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            LogUtil.info(TAG, "box connected-->" + socket.getRemoteSocketAddress());
        } catch (IOException e) {
            notifyException(e);
            recycleStream();
            throw e;
        }
        commandChannel = new FrameParser(receiveQueue);
        super.connect();
    }

    @Override
    public final boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public void disconnect() {
        recycleStream();
        super.disconnect();
        notifySessionClosed();
    }

    @Override
    public void write(final byte[] data) throws IOException {
        super.write(data);
        writeAsync(data);
    }

    @Override
    public final void writeAsync(final byte[] data) throws IOException {
        if (outputStream == null) {
            throw new IOException("outputStream == null");
        }
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            notifyException(e);
            throw e;
        }
        notifyMessageSent(data);
    }

    @Override
    public final byte[] readBlocking(long timeoutMillis) throws IOException, InterruptedException {
        if (readFailed) {
            throw new IOException("read from socket exception!");
        }
        byte[] data = commandChannel.parseFrame(timeoutMillis, FrameConstants.startMarker, FrameConstants.endMarker);
        notifyMessageReceived(data);
        return data;
    }

    @Override
    public final void readAsync(long timeoutMillis, BoxChannel.Callback callback) throws IOException {
        if (readFailed) {
            throw new IOException("read from socket exception!");
        }
        commandChannel.parseFrameAsync(timeoutMillis, FrameConstants.startMarker, FrameConstants.endMarker, callback);
    }

    @Override
    public byte[] readBytes(long timeoutMillis) throws IOException {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start <= timeoutMillis) {
            try {
                byte[] response = readBlocking(1500);
                if (BoxCommand.isKnownCommand(response)) {
                    return response;
                }
            } catch (InterruptedException e) {
                LogUtil.error(TAG, e);
            }
        }
        throw new IOException("getResponse is timeout");
    }

    @Override
    public void sendBytes(byte[] data) throws IOException {
        write(data);
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public synchronized void login() throws SocketException, IOException {
        try {
            sendBytes(BoxCommand.telnetConnect.buildPacket());
            loggedIn = BoxCommand.telnetConnect.isResponseOk(readBytes(4000));
        } catch (IOException e) {
            throw new SocketException("login 失败");
        }
        if (!loggedIn) {
            throw new SocketException("login 失败");
        }
    }

    @Override
    public synchronized void logout() {
        try {
            sendBytes(BoxCommand.telnetDisconnect.buildPacket());
            loggedIn = !BoxCommand.telnetDisconnect.isResponseOk(readBytes(10000));
        } catch (IOException e) {
            LogUtil.error(TAG, "logout onu 异常", e);
        }
    }

    @Override
    public void sendCommand(String command) throws IOException {
        sendBytes(BoxCommand.cmd.buildPacket(command));
    }

    @Override
    public String readUntilPrompt(long timeOutMillis, String... promptStrings) throws IOException {
        if (readFailed) {
            throw new IOException("read from socket exception!");
        }
        return commandChannel.readUntilEndMarker(timeOutMillis, FrameConstants.startMarker, FrameConstants.endMarker, promptStrings);
    }

    @Override
    public final void clearCache() {
        super.clearCache();
        if (commandChannel != null) {
            commandChannel.clearValidFrames();
        }
    }

    @Override
    public void flush() {
        commandChannel.stopAsync();
    }

    @Override
    public void setAutoReconnect(boolean set) {
    }

    @Override
    public void setTimeout(TimeUnit unit, long amount) {
    }

    @Override
    public void notifyException(Exception e) {
        super.notifyException(e);
        if (commandChannel != null) {
            commandChannel.stop();
        }
    }
}
