package com.ralvivan;

/**
 * Reads the function code (a bit set of the functions the device may run, see
 * SenterAuthManager.ModuleFlags) out of the module's GetFunctionRegisterNo reply: the payload
 * bytes, high byte first.
 */
public class FunctionCodeProtocol implements NotifyChannel {
    public ResultListener listener;

    @Override
    public void onNotify(int id, int arg1, int arg2, Object response) {
        if (listener != null) {
            listener.onEvent(id, arg1, arg2, decode((byte[]) response));
        }
    }

    /**
     * @return the code as a Long; a frame without payload gives 0
     */
    @Override
    public Object decode(byte[] bytes) {
        long code = 0;
        for (int i = 8; i < bytes.length - 4; i++) {
            code = (code << 8) | (bytes[i] & 0xFF);
        }
        return code;
    }

    @Override
    public void attach(ResultListener resultListener) {
        listener = resultListener;
    }
}
