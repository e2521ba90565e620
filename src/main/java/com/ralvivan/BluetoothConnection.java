/*
 * Keeps one shared Bluetooth RFCOMM serial connection in the static instance and passes its socket
 * streams to the frame-based base connection. An instance either wraps a socket obtained elsewhere
 * or is built from a MAC address; on the MAC path openConnection must create the socket before
 * connect opens it. Asking for a different socket or address disconnects the current instance, and
 * recycleStream clears the static reference so the next factory call builds a new object.
 */
package com.ralvivan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public final class BluetoothConnection extends BoxFrameConnection {

    /**
     * Standard Serial Port Profile service UUID, used for both secure and insecure sockets.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public BluetoothSocket socket;

    // 判断是否是从有一个socket中初始化的
    public boolean fromSocket;
    /**
     * Normalized by MacUtil.formatMac; stays null for socket-built instances, so getInstance(mac)
     * returns such an instance unchanged for any address.
     */
    public String macAddress;

    /**
     * Disconnecting an instance that holds another socket runs recycleStream, which sets instance
     * to null, so the check below builds a new wrapper; the same socket returns the existing one.
     */
    public static BluetoothConnection getInstanceFromSocket(BluetoothSocket bluetoothSocket) {
        if (instance != null && instance.socket != bluetoothSocket) {
            instance.disconnect();
        }
        if (instance == null) {
            instance = new BluetoothConnection();
            instance.socket = bluetoothSocket;
        }
        return instance;
    }

    public static BluetoothConnection getInstance(String mac) {
        if (instance != null && instance.macAddress != null
                && !instance.macAddress.equals(MacUtil.formatMac(mac))) {
            instance.disconnect();
        }
        if (instance == null) {
            instance = new BluetoothConnection(mac);
        }
        return instance;
    }

    public static BluetoothConnection instance = null;

    /**
     * The last assignment leaves fromSocket true, so connect skips socket.connect and only takes
     * the streams.
     */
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

    /**
     * Returns null instead of throwing; openConnection turns that into an IOException.
     */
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

    /**
     * The finally block clears socket and the static instance even if close throws, so isConnected
     * turns false and the factories start over.
     */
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
    public void disconnect() {
        // Read first because recycleStream nulls the socket; a socket-built instance that was
        // never connected stops after cleanup without the base disconnect or session-closed
        // notice.
        boolean wasConnected = isConnected();
        recycleStream();
        if (fromSocket && !wasConnected) {
            return;
        }
        super.disconnect();
        notifySessionClosed();
    }

    /**
     * On the MAC path socket must already be set by openConnection. On IOException the elapsed
     * time is logged, notifyException is called, the socket is recycled and the error rethrown;
     * the frame parser and base connect run only once both streams are taken.
     */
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
    public final boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    /**
     * Creates but does not connect the socket; notifySessionCreated runs only once a socket
     * exists.
     */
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

}
