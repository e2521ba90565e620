/*
 * Turns capture-protocol notifications into listener events. Most events are forwarded with no
 * data; event -12 also carries a status byte and a path string taken from the payload.
 */
package com.ralvivan;

public class TcpDumpProtocolHandler implements NotifyChannel {
    public ResultListener listener;
    public static String version = "ProtocolTcpDumpVer1";

    public TcpDumpProtocolHandler(ResultListener l) {
        this.listener = l;
    }

    @Override
    public void onNotify(int event, int state, int recodeLength, Object obj) {
        byte[] buffer = new byte[state];
        byte[] objs = (byte[]) obj;
        switch (event) {
            case -31: {
                listener.onEvent(-31, 0, 0, null);
                break;
            }
            case -15: {
                listener.onEvent(event, 0, 0, null);
                break;
            }
            case -12: {
                // The path string's length is the payload length minus 13. For example, a 20-byte
                // payload gives a 7-byte path at offsets 9 to 15, and a payload of 13 bytes or
                // fewer gives null.
                byte status = objs[8];
                // The capture file's path follows the status byte.
                listener.onEvent(event, status, 0, objs.length > 13 ? new String(objs, 9, objs.length - 13) : null);
                break;
            }


            default: {
                listener.onEvent(event, 0, 0, null);
            }
        }

    }

    @Override
    public Object decode(byte[] data) {
        // decode and attach do nothing; the listener comes only from the constructor.
        return null;
    }

    @Override
    public void attach(ResultListener arg0) {

    }
}
