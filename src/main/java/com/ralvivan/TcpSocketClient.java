/*
 * TCP client that connects on a background thread and cuts incoming bytes into frames that start
 * with 0xdd and end with 0xee 0xff. ConnectThread opens the socket and posts MSG_CONNECTED or
 * MSG_CONNECT_FAILED to a Handler. On success, the handler starts ReadThread, which copies each
 * chunk it reads into frameQueue, and the static FrameParser, which joins chunks, cuts out frames,
 * checks them with NetUtils.verify and passes each one to the callback keyed by byte 7. After
 * maxRetries failed attempts, the callback receives code 180. The queue, callback, parser and
 * running flag are static, so every instance shares them.
 */
package com.ralvivan;

import java.util.Arrays;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TcpSocketClient implements DataChannel {
    public static final int MSG_CONNECTED = 0x001;
    public static final int MSG_CONNECT_FAILED = 0x002;
    public static final int CODE_257 = 0x0101;
    public static final int CODE_258 = 0x0102;
    public static final int CODE_259 = 0x0103;
    public static final int CODE_260 = 0x0104;
    public static final int CODE_272 = 0x0110;
    public static final String TAG = "TcpSocketClient";
    /**
     * Holds up to 50 raw chunks between ReadThread and FrameParser.
     */
    static ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<>(50);
    /**
     * Static even though the constructor sets it, so the most recently built client's callback
     * receives frames from every instance.
     */
    static IHandlerLikeNotify callback;
    static FrameParser parserThread;
    /**
     * FrameParser leaves its loop when this is false; ReadThread and the connect handler set it to
     * true.
     */
    static volatile boolean running = false;//读的状态
    OutputStream outputStream;
    InputStream inputStream;
    private String host = "";
    private int port = 15566;
    private boolean ready = false;
    private boolean reconnectEnabled = true;
    /**
     * Raised on every handler message, success included, and reset to 0 on success or when
     * retrying stops.
     */
    private int retryCount = 0;
    private int maxRetries = 3;
    /**
     * ReadThread checks this only after a read returns.
     */
    private boolean readActive = false;
    private Socket socket;
    private ReadThread readThread;
    private ConnectThread connectThread;
    /**
     * While this is false, FrameParser sleeps and throws away queued chunks instead of parsing
     * them.
     */
    private static volatile boolean parsing;
    /**
     * One 64-byte buffer is reused for every read, so each chunk is copied out before the next
     * read.
     */
    private byte[] readBuffer;

    /**
     * Starts connecting at once; the result arrives later through the handler, not as a return
     * value.
     */
    public TcpSocketClient(IHandlerLikeNotify callback, String host, int port) {
        this.callback = callback;
        this.host = host;
        this.port = port;
        this.readBuffer = new byte[64];
        connect2();
    }

    public static void setCallback(IHandlerLikeNotify callback) {
        TcpSocketClient.callback = callback;
    }

    /**
     * Returns true once a writer thread has started, not once the data is written, and write
     * errors are only logged. An empty array, a missing stream or a missing socket returns false.
     */
    @Override
    public boolean send(byte[] data) {
        if (null == outputStream || null == socket || 0 == data.length) {
            Log.e(TAG, "通道未建立，数据未发送：");
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    // The check is repeated on the writer thread because disconnect may have
                    // cleared the stream after send returned.
                    OutputStream out = outputStream;
                    if (null == out || null == socket || 0 == data.length) {
                        return;
                    }
                    out.write(data);
                    Log.d(TAG, "已发送数据：" + ByteUtils.toHexString(data));
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "数据发送失败" + e);
                }
            }
        }.start();
        return true;
    }

    @Override
    public void close() {
        disconnect();
    }

    @Override
    public void handleEvent(Object data) {
    }

    /**
     * Stops the connect thread, stops reading, clears the flags so the parser leaves its loop, and
     * then closes the streams and socket. connect2 calls this first so the old threads are stopped
     * before a reconnect.
     */
    public void disconnect() {
        this.ready = false;
        if (this.connectThread != null) {
            if (this.connectThread.isAlive()) this.connectThread.interrupt();
            this.connectThread = null;
        }
        stopReadThread();
        running = false;
        readActive = false;
        stopParserThread();
        try {
            this.closeStreams();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An IOException from one close skips the closes that follow it.
     */
    public void closeStreams() throws IOException {
        if (this.inputStream != null) {
            this.inputStream.close();
            this.inputStream = null;
        }
        if (this.outputStream != null) {
            this.outputStream.close();
            this.outputStream = null;
        }
        if (this.socket != null) {
            this.socket.close();
            this.socket = null;
        }
    }

    /**
     * The Handler is created on the calling thread, so connect2 must run on a thread with a
     * Looper, and all retry logic runs on that thread.
     */
    public void connect2() {
        disconnect();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // With maxRetries 3, failures at counts 1 and 2 reconnect; the third failure
                // stops, disconnects and sends code 180.
                retryCount += 1;
                LogUtil.debugWithTraceMessage(TAG, "上次没连上服务器，再连一次");
                if (msg.what == MSG_CONNECTED) {
                    // 有连接成功的回调才会开启接收数据的服
                    retryCount = 0;
                    // The reader and parser start only after a successful connect, because both
                    // need the streams that ConnectThread sets.
                    readThread = new ReadThread();
                    readActive = true;
                    readThread.start();
                    running = true;
                    startParserThread();
                    LogUtil.debugWithTraceMessage(TAG, "");
                } else {
                    // 出现错误就进行三次的重连操
                    if (retryCount < maxRetries) {
                        disconnect();
                        connect2();
                    } else {
                        disconnect();
                        callback.onNotify(180, 0, 0, null);
                        retryCount = 0;
                    }
                }
            }
        };
        // disconnect at the top has already interrupted any earlier thread, so a new ConnectThread
        // is always started here.
        if (null != this.connectThread) {
            connectThread = null;
        }
        if (null == connectThread) {
            connectThread = new ConnectThread(handler);
            this.connectThread.start();
        }
    }

    public void stopParsing() {
        this.parsing = false;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void startParsing() {
        this.parsing = true;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * parserThread is static, so a second client reuses a parser that is already running.
     */
    public void startParserThread() {
        if (null == parserThread) {
            parserThread = new FrameParser();
            this.parsing = true;
            parserThread.start();
        }
    }

    ///<取消接收到无用TCP数据的线程
    public void stopReadThread() {
        // Interrupting does not unblock a socket read; the thread ends when its next read returns,
        // or when closeStreams closes the socket and makes the read throw.
        if (null != readThread && readThread.isAlive()) {
            readThread.interrupt();
            readThread = null;
            readActive = false;
        }
    }

    ///<取消帧解析线程
    public void stopParserThread() {
        if (null != parserThread) {
            parserThread.interrupt();
            parserThread = null;
            this.parsing = false;
        }
    }

    public class ConnectThread extends Thread {
        Handler handler;

        public ConnectThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                socket = new Socket();
                try {
                    // 它会被一直阻塞到连接建立成功或发生异常
                    socket.connect(new InetSocketAddress(host, port), 10000);
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                    // MSG_CONNECTED is posted before setReady, so ready may still be false when
                    // the handler processes it.
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_CONNECTED;
                    handler.sendMessage(msg);
                    // 标记准备已完
                    setReady(true);
                } catch (SocketException se) {
                    // 如果发生异常回调该方
                    Log.e(TAG, "" + se.getMessage().toString());
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_CONNECT_FAILED;
                    handler.sendMessage(msg);
                    // Both failure paths post the message and then disconnect, which closes the
                    // socket that never connected.
                    disconnect();
                }
            } catch (Exception e) { //发生异常后返回错误信息给handler
                Log.i(TAG, "终止Prepare线程出现的异常:" + e.getMessage());
                e.printStackTrace();
                Message msg = handler.obtainMessage();
                msg.what = MSG_CONNECT_FAILED;
                handler.sendMessage(msg);
                disconnect();
            }
        }

    }
    //====================================================================
    //                  读数据的连续执行
    //====================================================================

    public class ReadThread extends Thread {
        public ReadThread() {
        }

        @Override
        public void run() {
            int size;
            try {
                // Drops chunks left from an earlier connection so the parser does not join them to
                // new data.
                frameQueue.clear();
                Log.v(TAG, "");
                while (true) {
                    size = inputStream.read(readBuffer);
                    // -1 means the peer closed the connection; the loop then ends without
                    // notifying the callback.
                    if ((-1 == size) || isInterrupted() || !readActive) {
                        break;
                    }
                    // Setting this while data arrives keeps FrameParser running.
                    running = true;
                    byte[] clipBuffer = Arrays.copyOfRange(readBuffer, 0, size);
                    // When 50 chunks are queued, offer waits up to 5 seconds; if it still fails,
                    // the exception ends reading and reports code 180.
                    if (!frameQueue.offer(clipBuffer, 5, TimeUnit.SECONDS)) throw new IllegalStateException("Queue full");
                    if (isInterrupted()) {
                        break;
                    }
                }
                running = false;
            } catch (Exception e) {
                // Any exception, including the read failing because disconnect closed the socket,
                // sends code 180.
                callback.onNotify(180, 0, 0, null);
                Log.e(TAG, "read e1");
                e.printStackTrace();
                running = false;
                readActive = false;
            }
        }
    }

    public static class FrameParser extends Thread {
        @Override
        public void interrupt() {
            super.interrupt();
        }

        @Override
        public void run() {
            // Holds bytes from a frame start whose 0xee 0xff end has not arrived yet; they are put
            // in front of the next chunk.
            byte[] remind = new byte[]{};//来不及解析数据就使用这个
            byte[] begin = new byte[]{(byte) 0xdd};
            byte[] end = new byte[]{(byte) 0xee, (byte) 0xff};
            int tail; //帧尾
            int head; //帧头
            byte[] rawData;//原始的数据
            byte[] curFrame;//这是一个完整的获取出来的帧，需要判断帧的长度是否正确
            Log.d(TAG, "run flag-->" + running);
            while (true) {
                //检测退出线程标志
                if (!running || isInterrupted()) {
                    break;
                }
                // While parsing is off, incoming chunks are cleared every 100 ms.
                if (!parsing) {
                    try {
                        Thread.sleep(100);
                        frameQueue.clear();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    continue;
                }
                rawData = frameQueue.poll();
                if (null == rawData) {
                    //休眠
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    continue;
                }
                if (remind.length != 0) {
                    rawData = NetUtils.concatBytes(remind, rawData);
                }
                while (true) {
                    if (!running || isInterrupted()) { //检测退出线程标
                        break;
                    }
                    // For example, rawData dd 01 ee ff dd 02 gives head 0 and tail 2, so dd 01 ee
                    // ff is cut out and checked while dd 02 remains. The next pass finds no end
                    // and keeps dd 02 in remind.
                    head = ByteUtils.indexOf(rawData, begin);
                    if (head != -1) {
                        tail = ByteUtils.indexOf(rawData, end);
                        if (tail == -1) {//未找到帧尾，保留从帧头开始的数据与下一次的数据拼接
                            remind = Arrays.copyOfRange(rawData, head, rawData.length);
                            break;
                        } else if (tail > head) {
                            //找到一帧，从计数开始到最后所有的数据的都向前移
                            curFrame = Arrays.copyOfRange(rawData, head, tail + 2);
                            // A frame that fails NetUtils.verify is dropped without notice, and
                            // the data after it is still parsed.
                            if (NetUtils.verify(curFrame)) {
                                LogUtil.infoWithTraceMessage(TAG, "curFrame[7] ==== " + curFrame[7]);
                                callback.onNotify(curFrame[7], curFrame.length, 0, curFrame);
                            }
                            rawData = Arrays.copyOfRange(rawData, tail + 2, rawData.length);
                        } else if (tail < head) {
                            //解决粘包（处理头部有尾标识的数据在本次接收中有效数据的）
                            rawData = Arrays.copyOfRange(rawData, head, rawData.length);
                            // For example, in ee ff dd 03 ee ff the tail at 0 comes before the
                            // head at 2. The bytes before 0xdd have just been dropped, so the next
                            // pass finds dd 03 ee ff.
                            continue;
                        } else {
                            //不可能的
                            throw new RuntimeException("帧头尾的标识不能相同");
                        }
                    } else { //找不到帧头，丢弃剩余的数据
                        // Data with no 0xdd, including whatever is left after the last frame, is
                        // discarded, and the remainder is cleared.
                        remind = new byte[]{};
                        break;
                    }
                }
            }
        }
    }
}
