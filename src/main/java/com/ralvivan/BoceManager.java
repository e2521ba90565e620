/*
 * Sends start and stop commands for a Boce run over BluetoothChannel as blocking writes that wait
 * up to timeoutMs for a reply frame. When byte 7 of the reply is 0x50, byte 9 becomes the int
 * status the method returns. init must run before any notification arrives. It registers a
 * NotifyForwarder with BluetoothChannel and creates the handler that the forwarder passes each
 * notification on to, a ListenerNotifyChannel wrapping a BoceCallbacks.ResultCallback.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class BoceManager implements Dispatchable {

    public static final String LOG_TAG = "SuperBoceManager";
    /**
     * Assigned only in init, and NotifyForwarder reads it on every notification, so a notification
     * before init finds it null.
     */
    public NotifyChannel handler = null;

    public final int timeoutMs = 10000;

    @Override
    public void init() {
         BluetoothChannel.setCallback(new NotifyForwarder());
         handler = new ListenerNotifyChannel(new BoceCallbacks.ResultCallback());
    }

    @Override
    public int getPriority() {
        int result = 0x21;
        // If writeSync throws, the reset to 0 below is never reached and the method returns the
        // initial 0x21.
        try {
            byte[] pack = BarCodeCommands.BoCeStop.build();
            byte[] cmdResult = null;
            cmdResult = BluetoothChannel.writeSync(pack, timeoutMs);
            Log.e(LOG_TAG, "拨测停止指令下发");
            // any other reply gives 0
            result = 0;
            if (cmdResult[7] == 0x50 && cmdResult[9] == (byte) 0x20) {
                result = 0x20;
            }
            if (cmdResult[7] == 0x50 && cmdResult[9] == (byte) 0x21) {
                result = 0x21;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int addObserver(SpeedTestController.SpeedTestParams params) {
        int result = 0x11;
        try {
            String tempString =  JsonMapper.toJson(params);
            byte[] pack = BarCodeCommands.BoCeStart.build(tempString);
            byte[] cmdResult = null;

            cmdResult = BluetoothChannel.writeSync(pack, timeoutMs);
            Log.e(LOG_TAG, "拨测启动指令下发");
            if (cmdResult[7] == 0x50) {
                // The byte is sign-extended, so a status byte of 0x80 or more becomes a negative
                // int; an exception leaves the initial 0x11.
                result = cmdResult[9];
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class NotifyForwarder implements IHandlerLikeNotify {

        @Override
        public void onNotify(int eventType, int param, int size, Object data) {
            handler.onNotify(eventType, param, size, data);
        }
    }
}
