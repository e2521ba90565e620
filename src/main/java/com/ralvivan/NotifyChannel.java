/*
 * Interface taking id-tagged notifications with two int arguments and a payload, decoding raw
 * bytes, and attaching a ResultListener.
 */
package com.ralvivan;

/**
 * 通知通道
 */
public interface NotifyChannel {
    void onNotify(final int id, final int arg1, final int arg2, final Object response);

    Object decode(byte[] bytes);

    void attach(ResultListener resultListener);
}
