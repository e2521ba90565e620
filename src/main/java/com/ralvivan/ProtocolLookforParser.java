/*
 * Decodes a reply frame. When byte 7 is 0xef, byte 9 of 0x10 or 0x20 gives true and 0x11 or 0x21
 * gives false. Any other frame logs an error and returns an empty string. onNotify and attach do
 * nothing.
 */
package com.ralvivan;

public class ProtocolLookforParser implements NotifyChannel {
    static String TAG = "ProtocolLookfor";
    final int CODE_A_OK = 0x10;
    final int CODE_A_FAIL = 0x11;

    final int CODE_B_OK = 0x20;
    final int CODE_B_FAIL = 0x21;

    @Override
    public void onNotify(int code, int arg1, int arg2, Object obj) {

    }

    @Override
    public void attach(ResultListener callback) {

    }

    @Override
    public Object decode(byte[] data) {
        if (data[7] == (byte) 0xef) {
            if (data[9] == CODE_A_OK || data[9] == CODE_B_OK)
                return true;
            else if (data[9] == CODE_A_FAIL || data[9] == CODE_B_FAIL)
                return false;
        }
        LogUtil.errorWithTraceMessage(TAG, "protocol err");
        return "";
    }
}
