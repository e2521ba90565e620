/*
 * Switches a module's power through Bluetooth commands and routes channel notifications to a
 * ProtocolMatchCable handler. init must run first: it installs ProtocolListener as the
 * BluetoothChannel callback and creates the handler, whose events NoopListener discards; the
 * listener forwards every notification to that handler.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import android.util.Log;

import java.io.IOException;

/**
 * 红光  模块
 */
public class RedLightManager implements InterruptibleWaiter {
    public static String TAG = "RedLightManager";
    /**
     * Null until init runs; a notification arriving before then fails in ProtocolListener.
     */
    public NotifyChannel protocol = null;

    @Override
    public void init() {
        BluetoothChannel.setCallback(new ProtocolListener());
        protocol = new ProtocolMatchCable(new NoopListener());
    }


    @Override
    public boolean awaitReady() throws InterruptedException {
        // awaitReady sends the power-off command and awaitDone the power-on command; each returns
        // true only when writeSync finishes without an IOException.
        boolean result = false;
        byte[] BCMD = BarCodeCommands.RedLightPowerOff.build();
        try {
            BluetoothChannel.writeSync(BCMD, 5);
            Log.e(TAG,"红光断电");
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean awaitDone() throws InterruptedException {
        boolean result = false;
        byte[] BCMD = BarCodeCommands.RedLightPowerOn.build();
        try {
            BluetoothChannel.writeSync(BCMD, 5);
            Log.e(TAG,"红光上电");
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class ProtocolListener implements IHandlerLikeNotify {

        @Override
        public void onNotify(int command, int len, int type, Object obj) {
            protocol.onNotify(command, len, type, obj);
        }


    }

    public class NoopListener extends ResultListener {

        @Override
        public void onEvent(int command, int state, int result, Object data) {

        }
    }

}
