/*
 * Keeps one process-wide Bluetooth BoxChannel in static fields and sends command frames over it.
 * connectAsync and connectWithSocket open the channel and attach channelListener, which passes
 * session open, close and error events on to the BTStateCallback and SocketStateSpy. writeSync
 * flushes the channel, writes, and then blocks on readBlocking until a reply with the expected
 * command byte arrives. sendWithTimeout and sendRaw instead start a ReceiveThread that reads
 * frames in a loop and hands each one to the IHandlerLikeNotify callback. Because all state is
 * static, only one connection and one parse thread exist at a time, and setCallback must be called
 * before frames are parsed or startListening is used.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import com.ralvivan.support.openapi.BlueToothOperApi.BTStateCallback;
import com.ralvivan.support.openapi.BlueToothOperApi.SocketStateSpy;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeoutException;

public class BluetoothChannel {//ui 连接-》 BluetoothChannel.connectAsync //用于回调 ui ui-》onBlueToothConnected

    /**
     * Longest time, in milliseconds, that stopParseThread waits for the old ReceiveThread to
     * finish.
     */
    private static final int DEFAULT_TIMEOUT_MS = 5000;
    /**
     * Each parsed frame arrives here as onNotify(frame[7], length, 0, frame), and a timeout or
     * read error arrives as code -31 with an empty array. The code calls it without a null check.
     */
    private static IHandlerLikeNotify callback;
    private static String TAG = "BTChannel";
    /**
     * Set to an empty array when ReceiveThread ends on a timeout.
     */
    private static byte[] lastFrame;//上次读到的数据
    private static String address = "";
    /**
     * startParseThread creates a new thread only while this is null and NetUtils.connected is
     * false.
     */
    private static ReceiveThread parseThread;
    private static BoxChannel channel;
    private static BTStateCallback stateCallback;
    private static SocketStateSpy socketSpy;
    /**
     * Added to each new channel in createChannel and connectWithSocket, and removed in
     * closeChannel.
     */
    private static ConnectionListener channelListener = new ConnectionListener() {
        @Override
        public void onMessageReceived(Object message) {
            LogUtil.debugWithTraceMessage(TAG, "bluetooth Received");
        }

        @Override
        public void onSessionIdle() {
            LogUtil.errorWithTraceMessage(TAG, "bluetooth Idle");
        }

        @Override
        public void onSessionOpened() {
            LogUtil.debugWithTraceMessage(TAG, "bluetooth Opened");
            // createChannel also calls this directly when the existing channel is still connected,
            // so the UI receives a connected event on a reused link.
            if (getStateCallback() != null)
                getStateCallback().onBlueToothConnected();
        }

        @Override
        public void onSessionCreated() {
            LogUtil.debugWithTraceMessage(TAG, "bluetooth create");
        }

        @Override
        public void onMessageSent(Object message) {

        }

        @Override
        public void onExceptionCaught(Exception error) {
            LogUtil.errorWithTraceMessage(TAG, "bluetooth err");
            // An error first stops the parse thread and then reports a disconnect to both
            // listeners.
            resetParser();
            if (getStateCallback() != null)
                getStateCallback().onBlueToothDisconnected();
            if (getSocketSpy() != null)
                getSocketSpy().onSoketException();
        }

        @Override
        public void onSessionClosed() {
            LogUtil.debugWithTraceMessage(TAG, "bluetooth Closed");
            // A close is handled the same way as an error: the parse thread stops and both
            // listeners hear of the disconnect.
            releaseParser();
            if (getStateCallback() != null)
                getStateCallback().onBlueToothDisconnected();
            if (getSocketSpy() != null)
                getSocketSpy().onSoketException();
        }
    };

    //这个是用于写任意数据的
    // Writing clears the receive cache, so it waits while a writeSync waits for its reply.
    public synchronized static void write(byte[] data) throws IOException {
        // channel must already be set by createChannel or connectWithSocket; closeChannel sets it
        // back to null.
        channel.write(data);
    }

    /**
     * Returns the first reply whose byte 7 equals the command's ack byte, or throws
     * SocketTimeoutException once timeout milliseconds pass without one. The ack is byte 7 for
     * frames that start with 0xdd and byte 9 for any other first byte. A packet of 7 bytes or
     * fewer is rejected because byte 7 must exist.
     */
    public synchronized static byte[] writeSync(byte[] pack, long timeout) throws IOException, InterruptedException {
        if (pack == null || pack.length <= 7) {
            throw new InvalidParameterException("InvalidParameterException");
        }
        // Flushes received data first, so a reply to an earlier command cannot be taken as the
        // answer to this one.
        stopReading();
        channel.write(pack);
        LogUtil.debugWithTraceMessage(TAG, "发出去的指令-->" + ByteUtils.toHexString(pack));
        byte[] result = null;
        byte ack = pack[7];
        if (pack[0] != (byte) 0xdd) {
            ack = pack[9];
        }
        Log.i(TAG, "" + ByteUtils.toHexString(ack));
        long wait = System.currentTimeMillis();

        // Replies with a different byte 7 are skipped. For example, with timeout 3000 and ack
        // 0x21, a reply with 0x10 at byte 7 is dropped, and reading repeats while less than 3000
        // ms have passed since the write.
        while ((result == null || result[7] != ack) && System.currentTimeMillis() - wait < timeout) {
            Log.i(TAG, "writeSync: read start");
            result = channel.readBlocking(timeout);
            Log.i(TAG, "writeSync: read end");
        }
        if (result == null || result[7] != ack) {
            throw new SocketTimeoutException();
        } else {
            LogUtil.debugWithTraceMessage(TAG, "" + ByteUtils.toHexString(result));
            return result;
        }
    }

    public static BTStateCallback getStateCallback() {
        return stateCallback;
    }

    private static BTStateCallback setStateCallback(BTStateCallback stateCallback) {
        BluetoothChannel.stateCallback = stateCallback;
        return stateCallback;
    }

    private static boolean connectAddress(String addr) {
        return createChannel(addr);
    }

    private static IHandlerLikeNotify getCallback() {
        return callback;
    }

    private static String getTag() {
        return TAG;
    }

    private static byte[] getLastFrame() {
        return lastFrame;
    }

    private static byte[] setLastFrame(byte[] lastFrame) {
        BluetoothChannel.lastFrame = lastFrame;
        return lastFrame;
    }

    private static BoxChannel getChannel() {
        return channel;
    }

    private static void resetParser() {
        stopParseThread();
    }

    private static SocketStateSpy getSocketSpy() {
        return socketSpy;
    }

    /**
     * Connects on a new thread so the caller is not blocked while the socket opens. The boolean
     * from connectAddress is not used, so success reaches the UI only through
     * channelListener.onSessionOpened.
     */
    public static void connectAsync(String addr, BTStateCallback callbackder) {//这个连接比较特殊，要连接成功才能触发成功的状态
        new Thread() {
            public void run() {
                //建立连接
                setStateCallback(callbackder);//thread添加的状态处理对
                // callbackder must not be null, since it is called here without a check.
                getStateCallback().onBlueToothConnecting();
                connectAddress(addr);
            }
        }.start();
    }

    /**
     * Wraps a socket that is already open instead of opening one by address, and leaves address
     * unchanged. A failed connect goes to soketSpy, but the method still returns true.
     */
    public static boolean connectWithSocket(BluetoothSocket socket, SocketStateSpy soketSpy) {
        socketSpy = soketSpy;
        channel = BluetoothConnection.getInstanceFromSocket(socket);
        channel.addListener(channelListener);
        try {
            channel.connect();
        } catch (IOException e) {
            e.printStackTrace();
            soketSpy.onSoketException();
        }
        return true;
    }

    /**
     * Reuses a connected channel; otherwise it builds one for addr, attaches the listener, then
     * opens and connects it. address is stored only after both steps succeed. An IOException
     * returns false and leaves the new channel assigned.
     */
    public synchronized static boolean createChannel(String addr) {
        //支持长连接
        if (channel != null && channel.isConnected()) {
            LogUtil.errorWithTraceMessage(TAG, "本就连着，无须再连");
            channelListener.onSessionOpened();
            return true;
        }
        //new connection
        channel = BluetoothConnection.getInstance(addr);

        channel.addListener(channelListener);
        try {
            LogUtil.errorWithTraceMessage(TAG, "BTchannel create------> ");
            channel.openConnection();
            LogUtil.errorWithTraceMessage(TAG, "BTchannel connect------>start");
            channel.connect();
            LogUtil.errorWithTraceMessage(TAG, "BTchannel connect------>end");
        } catch (IOException e) {
            LogUtil.errorWithTraceMessage(TAG, "createChannel:IOException------> ");
            e.printStackTrace();
            return false;
        }
        address = addr;
        return true;
    }

    /**
     * A null channel makes this do nothing. Setting channel to null means every later call needs a
     * new connect first.
     */
    public static void closeChannel() {
        if (channel != null) {
            channel.disconnect();
            channel.removeListener(channelListener);
            channel = null;
        }
    }

    public static String getAddress() {
        return address;
    }

    /**
     * Makes one asynchronous read instead of starting a parse thread. A received frame goes to
     * callback keyed by byte 7, and any error is sent as code -31 with an empty array.
     */
    public static void startListening(long timeout) {
        try {
            channel.readAsync(timeout, new BoxChannel.Callback() {
                @Override
                public void onReceive(byte[] response) {
                    callback.onNotify(response[7], response.length, 0, response);
                }

                @Override
                public void onError(Exception e) {
                    callback.onNotify(-31, 0, 0, new byte[]{});
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing NetUtils.connected ends the running ReceiveThread loop and also lets
     * startParseThread create a new thread.
     */
    public static void stopParseThread() {
        NetUtils.connected = false;
        ReceiveThread stopped = parseThread;
        if (null != stopped) {
            stopped.setRunning(false);
            stopped.interrupt();
            parseThread = null;
            Log.v(TAG, "");
            // Waits until it has stopped reading, so that it takes no frame meant for the next reader.
            if (stopped != Thread.currentThread()) {
                // The self check matters because ReceiveThread calls this through resetParser on a
                // timeout, and a thread that joins itself would block for the full
                // DEFAULT_TIMEOUT_MS.
                try {
                    stopped.join(DEFAULT_TIMEOUT_MS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller can still see that it was
                    // interrupted.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public static void setCallback(IHandlerLikeNotify cb) {
        BluetoothChannel.callback = cb;
    }
    //======================================================================
    //                  帧解析的解析线
    //======================================================================

    public static synchronized void startParseThread(long timeout) {
        // If either a thread exists or the connected flag is set, a parser is taken to be running,
        // so repeated sends reuse it.
        if (null == parseThread && !NetUtils.connected) {//可能会同时启动N线
            // A timeout of -1 gives the thread no overall time limit; see ReceiveThread.run.
            parseThread = new ReceiveThread(timeout);
            NetUtils.connected = true;
            parseThread.start();//启动帧解析的线
        }
    }

    public static void stopReading() {
        // Only the channel's buffered input is flushed; the parse thread keeps running.
        channel.flush();
        LogUtil.debugWithTraceMessage(TAG, "------------------->stopReadOnly");
    }

    public static void releaseParser() {
        stopParseThread();//停帧解
    }

    /**
     * Returns false when the device has no adapter; otherwise returns the result of disable.
     */
    public static boolean disableBluetooth() {
        boolean ret = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            ret = adapter.disable();
        }
        return ret;
    }

    /**
     * Returns true after launching the system enable dialog with request code 2, which the
     * caller's onActivityResult must check. Returns false when Bluetooth is already on, and throws
     * when there is no adapter.
     */
    public static boolean requestEnable(Activity call) throws Exception {//调用这个用于请求
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // Device does not support Bluetooth
            throw new Exception("the BluetoothAdapter is null, then Bluetooth is not supported");
        }
        if (!adapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            //回调里面进行相应的判断操作
            call.startActivityForResult(enableBtIntent, 2);
            return true;
        } else {
            return false;
        }
    }

    /**
     * -1 lets the parse thread read with no overall limit; the TimeoutException is only logged.
     */
    public static void sendAsync(byte[] toSend) throws IOException { //事件驱动
        try {

            sendWithTimeout(toSend, -1);//无限等待一个帧
        } catch (TimeoutException e) {
            e.printStackTrace();

        }
    }

    /**
     * The parse thread starts before the write, so a reader is already running when the reply
     * comes; the flush and the write then run together under the class lock.
     */
    public static void sendWithTimeout(byte[] data, long timeout) throws IOException, TimeoutException {
        //1 启动帧解析的线
        startParseThread(timeout);
        //2 写之前要将之前的读缓冲清空//通道数据流要先停止
        // Under the class lock, so the clearing waits while a writeSync waits for its reply.
        synchronized (BluetoothChannel.class) {
            stopReading();
            //3写数
            write(data);
        }
    }

    /**
     * Unlike sendWithTimeout, it does not flush buffered input and uses writeAsync without taking
     * the class lock.
     */
    public static void sendRaw(byte[] data, long timeoutMs) throws IOException, TimeoutException {
        startParseThread(timeoutMs);
        //写数据
        channel.writeAsync(data);
    }

    //帧解析工作类
    public static class ReceiveThread extends Thread {
        /**
         * Serves as the timeout for each readBlocking call and as the longest time one read may
         * take; -1 turns off the check.
         */
        private final long timeoutMs;//超时时间
        /**
         * stopParseThread clears this; it is read only at the top of each loop.
         */
        boolean running = true;//线程运行状

        public ReceiveThread(long timeoutMs) {

            this.timeoutMs = timeoutMs;
        }

        /**
         * 本方法用于控制线程是否执
         */
        public void setRunning(boolean flag) {
            running = flag;
        }

        @Override
        public void interrupt() {
            super.interrupt();
        }

        @Override
        public void run() {
            Log.i(TAG, getName() + " 解析线程开启");
            // timePassed is reset before each read, so the check measures how long the last read
            // took. With timeoutMs 3000, a read that returns after 3500 ms ends the loop at the
            // next check.
            long timePassed = System.currentTimeMillis();
            while (true) {
                if (-1 != timeoutMs && (System.currentTimeMillis() - timePassed) > timeoutMs) {
                    //时间太长了
                    break;
                }
                // stopParseThread clears NetUtils.connected, so the loop ends here even when the
                // interrupt did not wake the read.
                if (!NetUtils.connected || isInterrupted() || !running) {
                    break;
                }
                timePassed = System.currentTimeMillis();
                try {
                    // If readBlocking returns null, no callback is made and the loop reads again.
                    setLastFrame(getChannel().readBlocking(timeoutMs));
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                if (getLastFrame() != null)//更新回调
                    getCallback().onNotify(getLastFrame()[7], getLastFrame().length, 0, getLastFrame());
            }
            // Only a timeout exit sends -31. The parser is reset so startParseThread can create a
            // new thread, and the callback receives an empty frame.
            if ((System.currentTimeMillis() - timePassed) > timeoutMs && -1 != timeoutMs) {
                resetParser();
                setLastFrame(new byte[]{});
                getCallback().onNotify(-31, 0, 0, getLastFrame());
            }

        }

    }
}
