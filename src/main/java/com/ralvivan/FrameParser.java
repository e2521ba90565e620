/*
 * Pulls checksum-valid frames out of a queue of raw byte chunks, a frame running from a start
 * marker through the end of a later end marker. Its three readers share one loop: poll a chunk,
 * prepend the partial frame carried from the last chunk, cut out each complete frame, and carry
 * the bytes from an unmatched start marker to the next poll. parseFrame returns frames through
 * validFrames, parseFrameAsync hands them to a callback, and readUntilEndMarker joins their
 * payloads into text. stop and stopAsync let another thread end the first two loops.
 */
package com.ralvivan;

import java.util.Arrays;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FrameParser {

    public static final String TAG = "FrameParser";
    public final BlockingQueue<byte[]> inputQueue;  // 待解析的原始数据
    /**
     * Read by parseFrames once per poll; nothing in this class sets it back to true, so after
     * stop() later parseFrame calls make no poll and only drain validFrames.
     */
    public volatile boolean running = true;
    /**
     * Set to true again at the start of each parseFramesAsync, so a stopAsync() issued before that
     * call starts has no effect.
     */
    public volatile boolean asyncRunning = true;
    /**
     * Unbounded and kept across calls: frames left over from earlier parseFrame calls stay here
     * until polled or cleared, and they count toward the early-exit limit.
     */
    public BlockingQueue<byte[]> validFrames = new LinkedBlockingQueue<>(); // 存放解析出的有效数据帧
    /**
     * 传入的队列中存着采集的数据，此类负责找出有效的数据帧
     */
    public FrameParser(BlockingQueue<byte[]> queue) {
        inputQueue = java.util.Objects.requireNonNull(queue);
    }

    /**
     * @param timeout              等待时间，超过这个时间则停止解析
     *                             如果传入0则只读取一次队列后立即返回
     * @param startMarker          帧开始的标识
     * @param endMarker            帧结束的标识
     * @param mostValidFameAccount 最多需要查找多少个有效帧，用于帧解析提前返回，不需要一定要等到超时才返回
     *                             比如这个值传1，找到第一个有效帧时就可以返回
     *                             如果找到的有效帧数量小于这个值，则等待超时后返回
     */
    private void parseFrames(long timeout, byte[] startMarker, byte[] endMarker, int mostValidFameAccount) throws InterruptedException {
        // A negative timeout is treated as 0, which means one poll and return.
        if (timeout < 0) timeout = 0;
        LogUtil.debug(TAG, "timeout-->" + timeout);
        long startTime = System.currentTimeMillis();
        // Holds the bytes from an unmatched start marker to the end of the previous chunk; empty
        // means nothing is carried.
        byte[] tempBuffer = new byte[]{};
        while (running) {
            // The 100 ms wait bounds each pass, so the running flag and the timeout are rechecked
            // even when no data arrives.
            byte[] data = inputQueue.poll(100, TimeUnit.MILLISECONDS);
            if (data != null) {
                if (tempBuffer.length != 0) {
                    data = ByteUtils.concat(tempBuffer, data);
                }

                // **尝试从 `data` 解析完整帧**
                int start;
                for (; ; ) {
                    // Both markers are searched from index 0 of the current data, so an end marker
                    // lying before the start marker is handled by the branches below.
                    start = ByteUtils.indexOf(data, startMarker);
                    if (start == -1) {
                        tempBuffer = new byte[]{};
                        break;  // 没有找到开头，跳出循环
                    }
                    int end = ByteUtils.indexOf(data, endMarker);
                    if (end == -1) {
                        // 找到开头但未找到结尾，保存部分数据以供下次拼接
                        tempBuffer = Arrays.copyOfRange(data, start, data.length);
                        break;
                    }
                    if (end > start) {
                        // The frame includes both markers: with start marker AA, end marker 55 and
                        // data AA 01 02 55 77, start is 0 and end is 3, so the frame is bytes 0 to
                        // 3 and 77 is left for the next pass.
                        byte[] frame = Arrays.copyOfRange(data, start, end + endMarker.length);
                        if (ByteUtils.isChecksumValid(frame)) {
                            validFrames.put(frame);
                            LogUtil.debug(TAG, "得到一个有效数据-->" + ByteUtils.toHexString(frame));
                        } else {
                            LogUtil.warn(TAG, "得到一个无效数据帧-->" + ByteUtils.toHexString(frame));
                        }
                        // 这里截取的数据是完整的一帧数据（包含头尾标识）
                        // 继续搜索后续数据，寻找新的帧
                        data = Arrays.copyOfRange(data, end + endMarker.length, data.length);
                        LogUtil.verbose(TAG, "解析完第一帧后的数据-->" + ByteUtils.toHexString(data));
                    } else if (end < start) {
                        // 跳过无效的结尾标识
                        data = Arrays.copyOfRange(data, start, data.length);
                        LogUtil.verbose(TAG, "扔掉上一帧结尾后的数据-->" + ByteUtils.toHexString(data));
                    } else if (end == start) {
                        // Both markers match at the same index, as with identical markers; this
                        // unchecked exception is not caught anywhere in this class.
                        throw new RuntimeException("帧头尾的标识不能相同");
                    }
                }
            }
            // A timeout of 0 stops after the first poll whether or not a frame was found;
            // otherwise the loop ends once validFrames holds the requested count, leftovers from
            // earlier calls included.
            if (timeout == 0 || validFrames.size() >= mostValidFameAccount) {
                break;
            }
            // Elapsed time runs from the call start and is checked only after a poll, so with
            // timeout 250 and no data the loop ends after the third 100 ms poll, near 300 ms.
            if (System.currentTimeMillis() - startTime >= timeout) {
                LogUtil.error(TAG, "timeout");
                break;
            }
        }
    }

    /**
     * 异步解析
     *
     * @param timeout     等待时间，如果超过这个时间还没有获得一个有效数据帧则回调超时异常，传0则不做超时检测
     * @param startMarker 帧开始的标识
     * @param endMarker   帧结束的标识
     */
    private void parseFramesAsync(
            long timeout,
            byte[] startMarker,
            byte[] endMarker,
            BoxChannel.Callback callback) throws InterruptedException {
        asyncRunning = true;
        if (timeout < 0)
            timeout = 0;
        LogUtil.debug(TAG, "timeout-->" + timeout);
        long startTime = System.currentTimeMillis();
        byte[] tempBuffer = new byte[]{};
        while (asyncRunning) {
            byte[] data = inputQueue.poll(100, TimeUnit.MILLISECONDS);
            if (data != null) {
                if (tempBuffer.length != 0) {
                    data = ByteUtils.concat(tempBuffer, data);
                }

                // **尝试从 `data` 解析完整帧**
                int start;
                for (; ; ) {
                    start = ByteUtils.indexOf(data, startMarker);
                    if (start == -1) {
                        tempBuffer = new byte[]{};
                        break;  // 没有找到开头，跳出循环
                    }
                    int end = ByteUtils.indexOf(data, endMarker);
                    if (end == -1) {
                        // 找到开头但未找到结尾，保存部分数据以供下次拼接
                        tempBuffer = Arrays.copyOfRange(data, start, data.length);
                        break;
                    }
                    if (end > start) {
                        byte[] frame = Arrays.copyOfRange(data, start, end + endMarker.length);
                        if (ByteUtils.isChecksumValid(frame)) {
                            // The callback runs on this thread inside the parse loop, so the next
                            // poll waits until it returns.
                            callback.onReceive(frame);
                            // Restarting the clock makes the timeout an idle gap since the last
                            // valid frame: with timeout 1000 and a valid frame every 500 ms the
                            // loop never times out.
                            startTime = System.currentTimeMillis();
                            LogUtil.debug(TAG, "得到一个有效数据-->" + ByteUtils.toHexString(frame));
                        } else {
                            LogUtil.warn(TAG, "得到一个无效数据帧-->" + ByteUtils.toHexString(frame));
                        }
                        // 这里截取的数据是完整的一帧数据（包含头尾标识）
                        // 继续搜索后续数据，寻找新的帧
                        data = Arrays.copyOfRange(data, end + endMarker.length, data.length);
                        LogUtil.verbose(TAG, "解析完第一帧后的数据-->" + ByteUtils.toHexString(data));
                    } else if (end < start) {
                        // 跳过无效的结尾标识
                        data = Arrays.copyOfRange(data, start, data.length);
                        LogUtil.verbose(TAG, "扔掉上一帧结尾后的数据-->" + ByteUtils.toHexString(data));
                    } else if (end == start) {
                        throw new RuntimeException("帧头尾的标识不能相同");
                    }
                }
            }
            // With a timeout of 0 the loop runs until stopAsync() or an interrupt; ending through
            // stopAsync() calls no callback method.
            if (timeout == 0) {
                continue;
            }
            if (System.currentTimeMillis() - startTime >= timeout) {
                LogUtil.error(TAG, "timeout");
                callback.onError(new TimeoutException("parseFramesAsync Exception ---->wait time >" + timeout));
                break;
            }
        }
    }


    // **提供给外部的接口**
    public void clearInput() {
        // Drops raw chunks not yet polled; a partial frame already held in a running loop's local
        // buffer is kept.
        inputQueue.clear();
    }

    public void clearValidFrames() {
        validFrames.clear();
    }

    public void stop() {
        // Ends only the parseFrames loop; the async loop and readUntilEndMarker ignore this flag.
        running = false;
    }

    public void parseFrameAsync(long timeout, byte[] startMarker, byte[] endMarker, BoxChannel.Callback
            callback) {
        try {
            // Blocks the calling thread while parsing. An interrupt ends parsing, is reported
            // through onError, and the thread's interrupt status is kept.
            parseFramesAsync(timeout, startMarker, endMarker, callback);
        } catch (InterruptedException e) {
            Log.e(TAG, "parseFrame: ", e);
            Thread.currentThread().interrupt();
            callback.onError(e);
        }
    }

    /**
     * @param timeout     等待时间,如果传0则只读取一次数据即返回
     * @param startMarker 要找的有效数据的开头标识
     * @param endMarker   要找的有效数据的结尾标识
     * @return 找到第一个有效数据帧后即返回，没找到则至少等到timeout时间后才返回
     */
    public byte[] parseFrame(long timeout, byte[] startMarker, byte[] endMarker) throws InterruptedException {
        // A count of 1 returns as soon as validFrames holds any frame.
        parseFrames(timeout, startMarker, endMarker, 1);
        // Returns the oldest queued frame, which can come from an earlier call, or null when none
        // was found; other frames cut from the same chunk stay queued for later calls.
        return validFrames.poll();
    }

    /**
     * @param startMarker     开始标记
     * @param endMarker       结束标记
     * @param timeout         超时时间
     * @param stringEndMarker 字符串结束标记 ，有任何一个存在或者超时就会返回
     * @return 已解析出的字符串
     */
    public String readUntilEndMarker(long timeout, byte[] startMarker, byte[] endMarker, String... stringEndMarker) {
        // This loop ignores both running flags; it ends only when a string marker appears, the
        // timeout passes or the wait is interrupted.
        long startTime = System.currentTimeMillis();
        StringBuilder stringBuilder = new StringBuilder();
        byte[] tempBuffer = new byte[]{};
        for (; ; ) {
            byte[] data;
            try {
                data = inputQueue.poll(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return stringBuilder.toString();
            }
            LogUtil.debug(TAG, "收到数据-->" + ByteUtils.toHexString(data));
            if (data != null) {
                if (tempBuffer.length != 0) {
                    data = ByteUtils.concat(tempBuffer, data);
                }
                // **尝试从 `data` 解析完整帧**
                for (; ; ) {
                    int start = ByteUtils.indexOf(data, startMarker);
                    if (start == -1) {
                        tempBuffer = new byte[]{};
                        break;  // 没有找到开头，跳出循环
                    }
                    int end = ByteUtils.indexOf(data, endMarker);

                    if (end == -1) {
                        // 找到开头但未找到结尾，保存部分数据以供下次拼接
                        tempBuffer = Arrays.copyOfRange(data, start, data.length);
                        break;
                    }
                    if (end > start) {
                        byte[] frame = Arrays.copyOfRange(data, start, end + endMarker.length);
                        if (ByteUtils.isChecksumValid(frame)) {
                            // The text is bytes 8 up to the last 4 of the frame, decoded with the
                            // default charset: a 20-byte frame yields bytes 8 to 15, and a valid
                            // frame shorter than 12 bytes makes this copy throw.
                            String s = new String(Arrays.copyOfRange(frame, 8, frame.length - 4));
                            LogUtil.debug(TAG, "得到一个有效数据-->" + s);
                            stringBuilder.append(s);
                        } else {
                            LogUtil.warn(TAG, "得到一个无效数据帧-->" + ByteUtils.toHexString(frame));
                        }
                        // 这里截取的数据是完整的一帧数据（包含头尾标识）
                        // 继续搜索后续数据，寻找新的帧
                        data = Arrays.copyOfRange(data, end + endMarker.length, data.length);
                        LogUtil.verbose(TAG, "解析完第一帧后的数据-->" + ByteUtils.toHexString(data));
                    } else if (end < start) {
                        // 跳过无效的结尾标识
                        data = Arrays.copyOfRange(data, start, data.length);
                        LogUtil.verbose(TAG, "扔掉上一帧结尾后的数据-->" + ByteUtils.toHexString(data));
                    } else if (end == start) {
                        throw new RuntimeException("帧头尾的标识不能相同");
                    }
                }
            }
            String s = stringBuilder.toString();
            // The whole accumulated text is checked after every poll, empty ones included; for
            // markers OK and ERROR it returns once either appears anywhere, with any text after
            // it, and with no markers given only the timeout or an interrupt ends the loop.
            for (String str : stringEndMarker) {
                if (s.contains(str)) {
                    return s;
                }
            }
            // A timeout of 0 returns after the first poll.
            if (System.currentTimeMillis() - startTime >= timeout) {
                LogUtil.error(TAG, "在规定时间内没有找到结束标志");
                return stringBuilder.toString();
            }
        }


    }


    public void stopAsync() {
        // The async loop notices this at its next check, within about one 100 ms poll plus any
        // parsing.
        asyncRunning = false;
    }
}
