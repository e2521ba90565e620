/*
 * Implements NotifyChannel with no behaviour: decode always returns null, onNotify and attach do
 * nothing, and the constructor only stores the given ResultListener.
 */
package com.ralvivan;

public class ProtocolMatchCable implements NotifyChannel{

    public ResultListener handler;
    public static String TAG = "ProtocolMatchCable";

    public  ProtocolMatchCable( ResultListener handler) {
        this.handler = handler;
    }

    @Override
    public Object decode(byte[] src) {
        return null;
    }

    @Override
    public void onNotify(int type, int arg1, int arg2, Object object) {

    }

    @Override
    public void attach(ResultListener listener) {

    }
}
