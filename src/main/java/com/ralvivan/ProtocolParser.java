/*
 * Splits a byte stream taken from frameQueue into frames that start with 0xDD and end with 0xEE
 * 0xFF, verifies each one and hands valid frames to the listener. All state is static, so every
 * instance shares one listener, queue, command offset and parse thread, and constructing an
 * instance replaces the first three. startParsing starts the thread once, pause and resume toggle
 * running, and stopParsing interrupts the thread. The thread loops only while NetUtils.connected
 * holds and carries unfinished frame bytes from one poll to the next.
 */
package com.ralvivan;

import java.util.Arrays;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;

public class ProtocolParser {

    public static String TAG = "ProtocolsJointTool";

    public static FrameParseThread parseThread;

    public static IHandlerLikeNotify listener;

    public static ArrayBlockingQueue<byte[]> frameQueue;

    /**
     * Offset inside each frame of the byte passed to onNotify as the command.
     */
    public static int index;

    /**
     * Read by the parse thread on each pass; while false, queued data is discarded instead of
     * parsed.
     */
    public static boolean running;

    public ProtocolParser(IHandlerLikeNotify listener, ArrayBlockingQueue<byte[]> frameQueue, int index) {
        ProtocolParser.listener = listener;
        ProtocolParser.frameQueue = frameQueue;
        ProtocolParser.index = index;
    }

    public static IHandlerLikeNotify getListener() {
        return listener;
    }

    /**
     * 暂停数据处理
     */
    public void pause() {
        running = false;
    }

    /**
     * 恢复数据处理
     */
    public void resume() {
        running = true;
    }


    /**
     * 开始进行数据解析
     */
    public void startParsing() {
        // A second call is ignored while parseThread is set, even if that thread has already ended
        // because the connection dropped; stopParsing must run first.
        if (parseThread == null) {
            parseThread = new FrameParseThread();
            parseThread.start();
            running = true;
        }
    }


    /**
     * 停止数据解析
     */
    public void stopParsing() {

        if (parseThread != null) {

            // The thread notices the interrupt at its next isInterrupted check or sleep; clearing
            // the field lets startParsing create a new thread.
            parseThread.interrupt();
            parseThread = null;
            running = false;
        }
    }

    public static class FrameParseThread extends Thread {

        @Override
        public void interrupt() {
            super.interrupt();
        }

        @Override
        public void run() {
            // Bytes of an incomplete frame, kept across polls.
            byte[] temp = {};
            byte[] headerSign = {(byte)0xdd};
            byte[] divider = {(byte) 0xee, (byte) 0xff};
            byte[] frame = null;
            int headerIndex;
            while (NetUtils.connected ) {
                if(isInterrupted()){
                    return;
                }

                if(running){
                    Log.i(TAG,"run flag-->"+NetUtils.connected);
                    frame = frameQueue.poll();
                    Log.i(TAG,"收到数据-->"+ByteUtils.toHexString(frame));
                    if (frame != null) {
                        byte[] tempBuf = temp;
                        // Leftover bytes go in front of the new chunk so a frame split over two
                        // polls is rejoined.
                        if (tempBuf.length != 0) {

                            tempBuf = NetUtils.concatBytes(tempBuf, frame);

                        } else {
                            tempBuf = frame;
                        }

                        while (NetUtils.connected) {

                            if(isInterrupted()){
                                return;
                            }

                            headerIndex = ByteUtils.indexOf(tempBuf, headerSign);//接收到的数据中是否有包头
                            if (headerIndex != -1) {
                                int index = ByteUtils.indexOf(tempBuf, divider);
                                if (index != -1) {
                                    // For [00 DD 0C 01 EE FF 05], the header is at 1 and the
                                    // trailer at 4, so DD 0C 01 EE FF is cut out and [05] remains;
                                    // the next pass finds no header and clears it.
                                    if (index > headerIndex) {

                                        //获取第一帧数据
                                        byte[] buf = Arrays.copyOfRange(tempBuf, headerIndex, index + 2);
                                        if(NetUtils.verify(buf)){
                                            // The frame's length is passed as cmdLen with status
                                            // 0.
                                            getListener().onNotify(buf[ProtocolParser.index], buf.length, 0, buf);
                                            LogUtil.infoWithTraceMessage(TAG, "得到一个有效数据-->" + ByteUtils.toHexString(buf));
                                        }else {
                                            LogUtil.warnWithTraceMessage(TAG, "得到一个无效数据帧-->" + ByteUtils.toHexString(buf));
                                        }
                                        tempBuf = Arrays.copyOfRange(tempBuf, index + 2, tempBuf.length);//去掉第一帧数据
                                        Log.v(TAG, "解析完第一帧后的数据-->" + ByteUtils.toHexString(tempBuf));
                                    } else if (index < headerIndex) {
                                        tempBuf = Arrays.copyOfRange(tempBuf, headerIndex, tempBuf.length);
                                        Log.v(TAG, "扔掉上一帧结尾后的数据-->" + ByteUtils.toHexString(tempBuf));
                                    } else {
                                        throw new RuntimeException("帧头尾的标识不能相同");
                                    }

                                } else {
                                    //没有找到帧尾，保留从包头开始的数据
                                    tempBuf = Arrays.copyOfRange(tempBuf, headerIndex, tempBuf.length);
                                    break;
                                }
                            } else {
                                // Without a header no frame can start here, so all buffered bytes
                                // are dropped.
                                tempBuf = new byte[]{};//清空数据
                                break;
                            }
                        }
                        temp = tempBuf;
                    } else {
                        try {
                            // An empty queue is polled again after 100; an interrupt during the
                            // sleep ends the thread.
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }else {
                    try {
                        // While paused, the queue is emptied every pass, so data arriving then is
                        // lost, but bytes already held in temp are kept.
                        sleep(100);
                        frameQueue.clear();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }

            }
        }
    }
}
