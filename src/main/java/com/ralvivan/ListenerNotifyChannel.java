package com.ralvivan;

import java.nio.charset.StandardCharsets;

/**
 * Turns a module frame into one listener event: the command, the flag byte [8] (1 = the last
 * part of a result) and the text that follows it.
 */
public class ListenerNotifyChannel implements NotifyChannel {
    public ResultListener listener;

    public ListenerNotifyChannel(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNotify(int command, int length, int arg2, Object frame) {
        byte[] raw = (byte[]) frame;
        if (raw == null || raw.length <= 12) {
            listener.onEvent(command, 0, 0, null);
            return;
        }
        String text = new String(raw, 9, raw.length - 13, StandardCharsets.UTF_8);
        listener.onEvent(command, raw[8], 0, text);
    }

    @Override
    public Object decode(byte[] bytes) {
        return null;
    }

    @Override
    public void attach(ResultListener resultListener) {
        this.listener = resultListener;
    }
}
