/*
 * Keeps a periodic heartbeat going with a Bluetooth device, driven by one static Handler on the
 * main looper. setHeartBeatEnabled(true) posts the heartbeat message 2 s ahead, and the handler
 * sends a beat command. When the device's reply reaches HeartBeatReceiver, the next beat is posted
 * 60 s later, so each reply re-arms the cycle. init, which the constructor calls, routes
 * BluetoothChannel notifications through NotifyForwarder into a TcpDumpProtocolHandler that
 * reports decoded events to HeartBeatReceiver. The handler and the message id are static, so every
 * instance shares them.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/***
 * 心跳管理者
 */

public class HeartBeatManager implements HeartBeatControl {
    public static final String TAG = "HeartBeatManager";
    /**
     * Bound to the main looper, so the class can be first loaded on any thread. A message whose
     * what matches getWhat sends one beat.
     */
    public static Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == getWhat()) {
                handleBeat(true);
            }
            return true;
        }
    });
    public NotifyChannel channel = null;
    /**
     * The message id used for every post, removal and check. As an int field it starts at 0.
     */
    public static int heartBeatWhat;

    public HeartBeatManager(){
        init();
    }

    /**
     * NotifyForwarder calls this to reach the outer manager's channel when each notification
     * arrives, so it uses whatever channel init last set.
     */
    private NotifyChannel channelOf(HeartBeatManager manager) {
        return manager.channel;
    }

    public static int getWhat() {
        return heartBeatWhat;
    }

    public static void handleBeat(boolean valid) {
        sendBeat(valid);
    }

    /**
     * A beat that can't be sent schedules the next one 60 s later, as a reply does, so one failed
     * send doesn't end the beats.
     */
    private static void sendBeat(boolean send) {
        if (send) {
            byte[] cmd = BarCodeCommands.HeardBeat.build();
            try {
                BluetoothChannel.sendWithTimeout(cmd, 2000L);
                LogUtil.debugWithTraceMessage(TAG, "心跳---------------》》");
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessageDelayed(getWhat(), 60000);
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void init() {
        BluetoothChannel.setCallback(new NotifyForwarder());
        channel = new TcpDumpProtocolHandler(new HeartBeatReceiver());
    }

    @Override
    public void setHeartBeatEnabled(boolean allow) {
        if (allow) {
            // The first beat goes out 2 s after enabling, and replies then space the later beats
            // 60 s apart.
            handler.sendEmptyMessageDelayed(getWhat(), 2000);
        } else {
            // This clears only pending messages. A reply that arrives after disabling posts a new
            // beat from HeartBeatReceiver.
            handler.removeMessages(getWhat());
        }
    }

    public static class HeartBeatReceiver extends ResultListener {

        @Override
        public void onEvent(int what, int variable, int arg3, Object arg4) {
            byte cmd = (byte) what;
            // Only command byte -83 (0xAD) counts as a heartbeat reply; all other events are
            // ignored here.
            if (cmd == -83) {
                handler.sendEmptyMessageDelayed(getWhat(), 60000);
                BluetoothChannel.releaseParser();
                LogUtil.debugWithTraceMessage(TAG, "收到心跳--------------->>");

            }
        }
    }

    public class NotifyForwarder implements IHandlerLikeNotify {

        @Override
        public void onNotify(int what, int arg2, int arg3, Object arg4) {
            channelOf(HeartBeatManager.this).onNotify(what, arg2, arg3, arg4);
        }
    }
}
