package com.ralvivan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.net.SocketException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class BluetoothConnection extends AbstractConnection implements Channel {

    public final static String TAG = "com.ralvivan.jm0";
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // 标识是否已登录
    public boolean loggedIn;
    public BluetoothSocket socket;

    // 判断是否是从有一个socket中初始化的
    public boolean fromSocket;
    public String macAddress;
    public FrameParser commandChannel;

    public static BluetoothConnection getInstanceFromSocket(BluetoothSocket bluetoothSocket) {
        if (instance == null) {
            instance = new BluetoothConnection();
            instance.socket = bluetoothSocket;
        }
        return instance;
    }

    public static BluetoothConnection getInstance(String mac) {
        if (instance == null) {
            instance = new BluetoothConnection(mac);
        }
        return instance;
    }

    public static BluetoothConnection instance = null;

    public BluetoothConnection() {
        socket = null;
        fromSocket = false;
        loggedIn = false;
        fromSocket = true;
    }

    public BluetoothConnection(String mac) {
        socket = null;
        fromSocket = false;
        loggedIn = false;
        macAddress = MacUtil.formatMac(mac);
        if (!MacUtil.isMacAddress(macAddress)) {
            throw new IllegalStateException("Bluetooth device'mac address(" + mac + ") is invalid!!!");
        }
    }

    private BluetoothSocket createSocket(BluetoothDevice bluetoothDevice) {
        BluetoothSocket bluetoothSocket = null;
        try {
            if (BluetoothCompat.isSecureSupported()) {
                bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
            } else {
                bluetoothSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            }
            LogUtil.info(TAG, "Get a BluetoothSocket for a connection, create Rfcomm");
        } catch (final Exception e) {
            LogUtil.error(TAG, "create() failed", e);
        }
        return bluetoothSocket;
    }

    @Override
    public final synchronized void recycleStream() {
        super.recycleStream();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (final IOException e) {
            LogUtil.error(TAG, "recycleStream:socket", e);
        } finally {
            socket = null;
            instance = null;
        }
    }

    @Override
    public void write(final byte[] data) throws IOException {
        super.write(data);
        writeAsync(data);
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public synchronized void logout() {
        try {
            sendBytes(BoxCommand.telnetDisconnect.buildPacket());
            byte[] temp = readBytes(10000);
            loggedIn = !BoxCommand.telnetDisconnect.isResponseOk(temp);
        } catch (IOException e) {
            LogUtil.error(TAG, "logout onu 异常", e);
        }
    }

    /**
     * @param timeOutMillis  超时的毫秒数
     * @param promptStrings prompt是数组
     */
    @Override
    public String readUntilPrompt(long timeOutMillis, String... promptStrings) throws IOException {
        if (readFailed) {
            throw new IOException("read from socket exception!");
        }
        if (promptStrings == null || promptStrings.length == 0) {
            promptStrings = new String[]{"/ #", " > ", "# "};
        }
        String content = commandChannel.readUntilEndMarker(timeOutMillis, FrameConstants.startMarker, FrameConstants.endMarker, promptStrings);
        LogUtil.info(TAG, "收到命令-->" + content);
        return content;
    }



    @Override
    public synchronized void login() throws SocketException, IOException {
        LogUtil.info(TAG, "开始login");
        try {
            sendBytes(BoxCommand.telnetConnect.buildPacket());
            byte[] temp = readBytes(4000);
            loggedIn = BoxCommand.telnetConnect.isResponseOk(temp);
            if (!loggedIn) {
                throw new SocketException("login 失败");
            }
        } catch (IOException e) {
            throw new SocketException("login 失败");
        }
    }

    @Override
    public void setAutoReconnect(boolean set) {
    }

    @Override
    public void setTimeout(TimeUnit unit, long amount) {
    }

    @Override
    public void disconnect() {
        boolean wasConnected = isConnected();
        recycleStream();
        if (fromSocket && !wasConnected) {
            return;
        }
        super.disconnect();
        notifySessionClosed();
    }

    @Override
    public void connect() throws IOException {
        if (!fromSocket && isConnected()) {
            return;
        }
        long start = System.currentTimeMillis();
        try {
            if (!fromSocket) {
                socket.connect();
            }
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            long end = System.currentTimeMillis();
            LogUtil.info(TAG, "链接(" + macAddress + ")成功耗时-->" + (end - start));
        } catch (IOException e) {
            long end = System.currentTimeMillis();
            LogUtil.warn(TAG, "链接(" + macAddress + ")异常耗时-->" + (end - start));
            notifyException(e);
            recycleStream();
            throw e;
        }
        commandChannel = new FrameParser(receiveQueue);
        super.connect();
    }

    @Override
    public void sendCommand(String command) throws IOException {
        LogUtil.info(TAG, "发送命令-->" + command);
        sendBytes(BoxCommand.cmd.buildPacket(command));
    }

    @Override
    public final boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    @Override
    public final void readAsync(long timeoutMillis, BoxChannel.Callback callback) throws IOException {
        if (readFailed) {
            throw new IOException("read from socket exception!");
        }
        commandChannel.parseFrameAsync(timeoutMillis, FrameConstants.startMarker, FrameConstants.endMarker, callback);
    }

    @Override
    public final void writeAsync(final byte[] data) throws IOException {
        if (readFailed) {
            LogUtil.notice(TAG, "蓝牙链接已经断开了，所以不能再发送数据了");
            return;
        }
        if (outputStream == null) {
            throw new IOException("outputStream == null");
        }
        try {
            LogUtil.debug(TAG, "准备发送数据-->" + ByteUtils.toHexString(data));
            outputStream.write(data);
            outputStream.flush();
            LogUtil.verbose(TAG, "成功发送数据-->" + ByteUtils.toHexString(data));
        } catch (IOException e) {
            notifyException(e);
            throw e;
        }
        notifyMessageSent(data);
    }

    @Override
    public byte[] readBytes(long timeoutMillis) throws IOException {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start <= timeoutMillis) {
            try {
                byte[] response = readBlocking(1500);
                if (BoxCommand.isKnownCommand(response)) {
                    return response;
                } else {
                    if (response != null) {
                        LogUtil.notice(TAG, "收到一个不关心的回复-->" + ByteUtils.toHexString(response));
                    }
                }
            } catch (InterruptedException e) {
                LogUtil.error(TAG, e);
            }
        }
        throw new IOException("getResponse is timeout");
    }

    @Override
    public final void openConnection() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(macAddress);
        if (device == null) {
            LogUtil.notice(TAG, "Device not found.  Unable to connect.");
            throw new IOException("Bluetooth Device not found,Unable to connect!!!");
        }
        socket = createSocket(device);
        if (socket == null) {
            throw new IOException("Bluetooth sock create failed !!!");
        }
        notifySessionCreated();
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
    public final void clearCache() {
        super.clearCache();
        commandChannel.clearValidFrames();
    }


    @Override
    public void flush() {
        commandChannel.stopAsync();
    }

    @Override
    public void sendBytes(byte[] data) throws IOException {
        write(data);
    }

    @Override
    public void notifyException(Exception e) {
        super.notifyException(e);
        if (commandChannel != null) {
            commandChannel.stop();
        }
    }
}
