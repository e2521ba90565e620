package com.ralvivan;

import java.io.IOException;

/**
 * Switches the module's cable pair matching with BarCodeCommands.CableMatchOn/Off over
 * BluetoothChannel, as RedLightManager does for the red light; the reply confirms the state.
 */
public class CableMatchHelperImpl implements CableMatchHelper {
    public static final String TAG = "CableMatchHelper";
    public static long timeoutMs = 1000;

    @Override
    public boolean startPair() throws InterruptedException {
        return send(BarCodeCommands.CableMatchOn, 0x10);
    }

    @Override
    public boolean closePair() throws InterruptedException {
        return send(BarCodeCommands.CableMatchOff, 0x20);
    }

    private boolean send(BarCodeCommands command, int expected) throws InterruptedException {
        try {
            byte[] reply = BluetoothChannel.writeSync(command.build(), timeoutMs);
            return reply != null && reply.length > 9 && reply[9] == expected;
        } catch (IOException e) {
            LogUtil.warn(TAG, command + ": " + e);
            return false;
        }
    }
}
