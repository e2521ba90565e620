/*
 * Runs a TCP server for one client at a time that cuts the received bytes into frames and reports
 * them, and connect and disconnect codes, to a static IHandlerLikeNotify listener. AcceptThread
 * takes a client and starts ReadThread, which queues each read chunk in the static frameQueue, and
 * the static FrameParserThread, which drains the queue and cuts frames from a 0xDD byte to the
 * next 0xEE 0xFF pair. After the peer closes, ReadThread closes the streams, stops the parser and
 * starts a new AcceptThread; stop() tears everything down. Threads share fields without locks;
 * only connected and parserRunning are volatile.
 */
package com.ralvivan;

import java.util.Arrays;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * tcp socket
 * socket服务端
 */
public class TcpSocketServer2 implements DataChannel{
    public static final String TAG = "TcpSocketServer";
    public ServerSocket serverSocket;
    /**
     * Static, yet set by the constructor, so the listener of the newest instance receives events
     * from every thread, the static parser included.
     */
    public static IHandlerLikeNotify listener ;
    public Socket socket;
    public InputStream inputStream;
    public OutputStream outputStream;
    public boolean clientAlive = true;
    /**
     * Allocated at 256 bytes for each accepted client, so each chunk handed to the parser holds 1
     * to 256 bytes.
     */
    public byte[] readBuffer;
    public ReadThread readThread;
    public AcceptThread acceptThread;
    /**
     * Holds 50 chunks. When it is full, ReadThread waits up to 5 s for the parser to take one; a
     * queue still full then ends the ReadThread through its catch, drops the client and starts
     * accepting again.
     */
    public static ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<>(50);
    //常量
    public static final int MSG_257 = 0x101;//257
    public static final int MSG_258 = 0x102;//258
    public static final int MSG_259 = 0x103;//259
    public static final int MSG_260 = 0x104;//260
    public static final int MSG_272 = 0x110;//272
    public static final int FLAG_ONE = 0x01;
    public static final int FLAG_TWO = 0x02;

    /**
     * Set on accept and on each read, and cleared on end of stream, on a read error and in stop();
     * the parser's loops exit once it is false.
     */
    public static volatile boolean connected = false;

    /**
     * 发送数据
     *
     * @param data 待发送数据
     */
    @Override
    public boolean send(final byte[] data) {
        // Checks run on the caller's thread, then the write runs on a new thread per call. True
        // means the write was started, not that it succeeded, since a write error is only logged.
        // An empty array returns false, and data must be non-null because its length is read.
        if (outputStream != null && serverSocket != null && data.length > 0){
            new Thread(){
                @Override
                public void run() {
                    try {
                        // Reads the field once into a local because closeStreams may null it
                        // between the outer check and this write.
                        OutputStream out = outputStream;
                        if (out != null && serverSocket != null && data.length > 0){
                            out.write(data);
                            Log.d(TAG, "已发送数据：" + ByteUtils.toHexString(data));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "数据发送失败" + e);
                    }
                }
            }.start();

            return true;
        }else{
            LogUtil.errorWithTraceMessage(TAG, "通道未建立，数据未发送：");

            return false;
        }
    }

    @Override
    public void handleEvent(Object event) {

    }
    @Override
    public void close() throws IOException {
        stop() ;
    }

    //socket服务器类
    public TcpSocketServer2(IHandlerLikeNotify listener, int port) throws IOException {
        this.listener = listener;
        serverSocket = new ServerSocket();
        try {
            // Reuse is set before bind so that a port still in TIME_WAIT from an earlier run can
            // be bound; the backlog requested is 1 pending client.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(port), 1);
        } catch (IOException e) {
            // On a bind failure the socket is closed and the error rethrown, so no accept thread
            // starts.
            serverSocket.close();
            throw e;
        }
        acceptThread = new AcceptThread();
        acceptThread.start();
    }

    //socket 监听线程
    public class AcceptThread extends Thread {
        /**
         * Accepts exactly one client, then starts the reader and the parser. Code 135 is sent once
         * the streams and the parser are up, so a send made on 135 goes out. ReadThread starts a
         * fresh AcceptThread after a disconnect. An accept aborted by stop() ends up in the catch.
         */
        @Override
        public void run() {
            try {
                socket = serverSocket.accept();
                Log.e(TAG, "客户端——" + socket.getRemoteSocketAddress() + socket.isConnected());
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                readBuffer = new byte[256];
                // Any reader left over from an earlier client is interrupted before the reference
                // is replaced.
                if (readThread != null) {
                    readThread.interrupt();
                }
                readThread = null;
                readThread = new TcpSocketServer2.ReadThread();
                readThread.start();
                // Set before startParser because the parser's loop ends at once while connected is
                // false.
                connected = true;
                startParser() ;
                // The fourth argument is an empty byte array here, while the 136 notice after a
                // disconnect passes 0.
                listener.onNotify(135, 0, 0, new byte[0]);
            } catch (Exception e) {
                // A failure here does not start another AcceptThread.
                Log.e(TAG, "socket起失败了" + e.getMessage().toString());
            }
        }
    }


    public class ReadThread extends Thread {
        @Override
        public void run() {
            int size = 0;

            try {
                // Drops chunks left from the previous client before the first read.
                frameQueue.clear();
                Log.v(TAG, "进入收消息线程 ");
                byte[] x = null ;
                while (true) {
                    // Blocks until data arrives; -1 means the peer closed its side. An interrupt
                    // does not wake this read, but closing the stream in stop() makes it throw.
                    size = inputStream.read(readBuffer);
                    if (-1 == size || isInterrupted()) {
                        break;
                    }
                    connected = true;
                    // readBuffer is reused, so only the bytes just read are copied out: a read of
                    // 10 yields a 10-byte chunk.
                    x = Arrays.copyOfRange(readBuffer, 0, size) ;
                    if (!frameQueue.offer(x, 5, TimeUnit.SECONDS)) throw new IllegalStateException("Queue full");
                    
                    LogUtil.debugWithTraceMessage(TAG, "收到的原始数据：" + ByteUtils.toHexString(x));
                    if (isInterrupted()){
                        break;
                    }
                }
                if (size == -1){
                    Log.e(TAG, "read 返回 -1");
                }
                connected = false;
            } catch (Exception e) {
                Log.e(TAG, "read e1");
                // Catching InterruptedException clears the flag, so it is set again here to send
                // this thread down the stop() path below.
                if (e instanceof InterruptedException) interrupt();
                e.printStackTrace();
                connected = false;
            }
            // If interrupted, the whole server shuts down; otherwise only this client is closed
            // and the server waits for the next one.
            if (isInterrupted()) {
                try {
                    stop();
                } catch (Exception ignored) {

                }

            } else {
                try {
                    closeStreams();
                } catch (Exception ignored) {

                }
                acceptThread = null;
                // The old parser is stopped, so a client that links in again at once does not get
                // a second parser sharing frameQueue with it.
                stopParser();
                acceptThread = new TcpSocketServer2.AcceptThread();
                acceptThread.start();
                LogUtil.errorWithTraceMessage(TAG, "重新阻塞，等待客户端重连");
                // 136 reports the disconnect after accepting has already restarted.
                listener.onNotify(136, 0, 0, 0);

            }
        }
    }


    /**
     * Interrupts the reader, clears connected so the parser loop ends, closes the client streams
     * and the server socket, which aborts a blocked accept, and stops the parser. The null checks
     * and resets let a second call pass without closing anything twice, and send returns false
     * afterwards.
     */
    public void stop() throws IOException {
        if (readThread != null) {
            if (readThread.isAlive()) {
                readThread.interrupt();
            }
        }
        connected = false;
        closeStreams() ;
        if (serverSocket != null) {
            serverSocket.close();
            serverSocket = null;
        }
        stopParser() ;
    }

    /**
     * Closes the input, then the output, then the socket, nulling each so that send and a repeated
     * call see it as gone.
     */
    public void closeStreams() throws IOException {
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
        if (outputStream != null) {
            outputStream.close();
            outputStream = null;
        }
        if (socket != null){
            socket.close();
            socket = null;
        }
    }

    /**
     * Static, so one parser serves every instance; startParser creates it only when none exists.
     */
    public static FrameParserThread parser;
    public static volatile boolean parserRunning = false;

    /**
     * While paused, the parser clears frameQueue every 100 ms, so chunks received in the meantime
     * are dropped rather than kept.
     */
    public void pauseParsing() {
        parserRunning = false;
    }

    public void resumeParsing() {
        parserRunning = true;
    }


    public void startParser() {
        if (parser == null) {
            parser = new FrameParserThread();
            parserRunning = true;
            parser.start();
        }
    }

    /**
     * The thread is only interrupted, not joined, so it may still finish the frame it is cutting
     * after this returns.
     */
    public void stopParser() {
        if (parser != null) {
            parser.interrupt();
            parser = null;
            parserRunning = false;
        }
    }


    /**
     * 解析同步
     * 1.获取到完整的帧并消化掉它
     * 2.处理递送的帧头字节，打包字节码成为一个完整的帧
     */
    public static class FrameParserThread extends Thread {
        @Override
        public void run() {
            // Holds the bytes from a start byte onward in earlier chunks that have not yet reached
            // an end pair.
            byte[] leftdata = new byte[0];
            byte[] START_SEQUENCE = new byte[]{(byte) 0xDD};
            byte[] END_SEQUENCE = new byte[]{(byte) 0xEE, (byte) 0xFF};
            byte[] newdata = null;
            LogUtil.debugWithTraceMessage(TAG, "run flag-->" + connected);
            while (connected && !isInterrupted()) {
                if (parserRunning) {
                    // Does not block; an empty queue leads to the 100 ms sleep below.
                    newdata = frameQueue.poll();
                    if (ByteUtils.toHexString(newdata) != null)
                    {
                        LogUtil.debugWithTraceMessage(TAG,"收到数据-->" + ByteUtils.toHexString(newdata));
                    }
                    if (newdata != null) {
                        // concat leftdata to newdata
                        if (leftdata.length != 0) {
                            // Prepending the leftover bytes lets a frame split across chunks be
                            // cut whole.
                            newdata = NetUtils.concatBytes(leftdata, newdata);
                        }
                        while (connected && !isInterrupted()) {
                            // Example: with DD 01 EE FF DD 02, the first pass finds the start at 0
                            // and the end at 2 and cuts DD 01 EE FF, leaving DD 02. The next pass
                            // finds no end pair and keeps DD 02 in leftdata for the next chunk.
                            int sidx = ByteUtils.indexOf(newdata, START_SEQUENCE);
                            // 找不到帧头，跳出循环
                            if (sidx == -1) {
                                // 没有帧头，清空缓存的剩余数据
                                leftdata = new byte[0];
                                break;
                            }
                            int eidx = ByteUtils.indexOf(newdata, END_SEQUENCE);
                            // 找不到帧尾，缓存新数据的剩余部分
                            if (eidx == -1) {
                                // 找不到帧尾,缓存帧头开始的数据，跳出循环
                                leftdata = Arrays.copyOfRange(newdata, sidx, newdata.length);
                                break;
                            }
                            // 找到结尾，开始解析帧
                            // 帧尾在帧头之前，丢弃上一帧末尾部分数据，修正newdata，从新的一轮开始
                            if (eidx < sidx) {
                                // An end pair before the start byte belongs to a broken earlier
                                // frame; cutting from the start byte removes it, and the search
                                // starts again.
                                newdata = Arrays.copyOfRange(newdata, sidx, newdata.length);
                                LogUtil.verboseWithTraceMessage(TAG, "扔掉上一帧结尾后的数据-->" + ByteUtils.toHexString(newdata));
                            } else if (eidx == sidx) {
                                throw new RuntimeException("帧头尾的标识不能相同");
                            } else {
                                // 帧尾在帧头之后，截取一帧数据
                                byte[] frame = Arrays.copyOfRange(newdata, sidx, eidx + END_SEQUENCE.length);
                                // 校验字节码，有效则返回给用户，无效丢弃
                                if (frame.length > 7 && NetUtils.verify(frame)) {
                                        listener.onNotify(frame[7],frame.length,0,frame);
                                        LogUtil.infoWithTraceMessage(TAG, "得到一个有效数据-->" + ByteUtils.toHexString(frame));
                                } else {
                                    LogUtil.warnWithTraceMessage(TAG, "得到一个无效数据帧-->" + ByteUtils.toHexString(frame));
                                }
                                // 修正newdata为去掉一帧数据后的剩余数据，并开启新一轮循环，截取下一帧
                                newdata = Arrays.copyOfRange(newdata, eidx + END_SEQUENCE.length, newdata.length);
                                LogUtil.verboseWithTraceMessage(TAG, "解析完第一帧后的数据-->" + ByteUtils.toHexString(newdata));
                            }
                        }
                    } else {
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt during the sleep ends the parser.
                            break;
                        }
                    }
                } else {
                    try {
                        sleep(100);
                        frameQueue.clear();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
        }
    }
}
