package com.ralvivan;

/**
 * Turns the module's check replies into the values QingCheckManager's listener reads: 0xB4 gives
 * the state at [9] (0x10/0x11 power-on done/failed, 0x20/0x21 power-off done/failed) as a Byte,
 * 0xB2 whether the status at [8] is 0 (the check passed) as a Boolean, 0xB8 the result at [9] as
 * an Integer; a timeout (0xE1) is passed on.
 */
public class SerialProtocol implements NotifyChannel {
    public ResultListener listener;

    public SerialProtocol(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNotify(int what, int length, int status, Object msg) {
        byte[] buff = (byte[]) msg;
        switch ((byte) what) {
            case (byte) 0xE1:
                listener.onEvent(what, 0, 0, null);
                break;
            case (byte) 0xB4:
                if (buff != null && buff.length > 9) {
                    listener.onEvent(what, length, status, buff[9]);
                }
                break;
            case (byte) 0xB2:
                if (buff != null && buff.length > 8) {
                    listener.onEvent(what, length, status, buff[8] == 0);
                }
                break;
            case (byte) 0xB8:
                if (buff != null && buff.length > 9) {
                    listener.onEvent(what, length, status, buff[9] & 0xFF);
                }
                break;
        }
    }

    @Override
    public void attach(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public Object decode(byte[] data) {
        return null;
    }
}
