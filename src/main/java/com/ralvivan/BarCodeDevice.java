package com.ralvivan;

import java.nio.charset.StandardCharsets;

/**
 * Turns the module's unsolicited barcode frames into events: 0xEC (a code read) gives
 * onEvent(-20, 0, 0, code), 0xEB (the scanner's power state) gives onEvent(-21, frame[9], 0, null).
 */
public class BarCodeDevice implements NotifyChannel {
    public ResultListener listener;

    public BarCodeDevice(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNotify(int id, int arg1, int arg2, Object response) {
        if (!(response instanceof byte[]) || listener == null) {
            return;
        }
        byte[] frame = (byte[]) response;
        if ((byte) id == BarCodeCommands.BarCodeTrigger.cmdID) {
            listener.onEvent(-20, 0, 0, decode(frame));
        } else if ((byte) id == BarCodeCommands.BarCodePowerOn.cmdID && frame.length > 9) {
            listener.onEvent(-21, frame[9], 0, null);
        }
    }

    /**
     * The code a 0xEC frame carries: bytes 9 .. length-5.
     */
    @Override
    public Object decode(byte[] bytes) {
        int len = bytes.length - 13;
        return len > 0 ? new String(bytes, 9, len, StandardCharsets.UTF_8) : "";
    }

    @Override
    public void attach(ResultListener resultListener) {
        this.listener = resultListener;
    }
}
