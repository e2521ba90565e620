/*
 * A channel contract of three calls, with close allowed to throw IOException.
 */
package com.ralvivan;

import java.io.IOException;

/**
 * 数据通道：发送字节，接收事件，关闭。
 */
public interface DataChannel {

    boolean send(byte[] data);

    void handleEvent(Object event);

    void close() throws IOException;
}
