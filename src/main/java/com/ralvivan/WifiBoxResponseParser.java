package com.ralvivan;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 转接盒回复帧解析：0xA6 配网结果（状态在 raw[8]），0xB1 扫描结果（负载为 UTF-8 JSON）。
 * Decodes these two replies as SeedTestProtocol does, with the listener given to the constructor.
 */
public class WifiBoxResponseParser implements NotifyChannel {
    public static final String TAG = "WifiBoxResponseParser";
    public ResultListener listener;

    public WifiBoxResponseParser(ResultListener listener) {
        attach(listener);
    }

    @Override
    public void attach(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNotify(int cmd, int length, int reason, Object data) {
        byte[] raw = (byte[]) data;
        // payload sits between the 8-byte header and the 4-byte trailer; length is the frame's
        if (raw == null || length < 12 || length > raw.length) {
            return;
        }
        byte[] payload = decode(Arrays.copyOfRange(raw, 0, length));
        switch ((byte) cmd) {
            case (byte) 0xA6:
                listener.onEvent(cmd, raw[8], 0, null);
                break;
            case (byte) 0xB1:
                int connectState = payload.length > 12 && payload[12] == '0' ? 1 : 0;
                listener.onEvent(-79, connectState, 0, new String(payload, StandardCharsets.UTF_8));
                break;
            default:
                listener.onEvent((byte) cmd, 0, 0, null);
                break;
        }
    }

    @Override
    public byte[] decode(byte[] frame) {
        return Arrays.copyOfRange(frame, 8, frame.length - 4);
    }
}
