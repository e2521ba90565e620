package com.ralvivan;

import com.ralvivan.support.openapi.GigaMTcpDumpApi;
import com.ralvivan.support.openapi.IHandlerLikeNotify;

import java.io.IOException;

/**
 * Packet capture on the super module over the Bluetooth link. The module reports 0xF1 when the
 * capture runs, 0xF4 with the close state and the capture file's path when it ends, 0xE1 on
 * timeout; each becomes a resultRve on the callback of the last start, and an answer ends the
 * listening.
 */
public class TcpDumpHelper {
    public static final String TAG = "SuperTcpDump";
    public static GigaMTcpDumpApi.TcpDumpCallBack callBack;
    public static NotifyChannel handler;

    public static void init() {
        handler = new TcpDumpProtocolHandler(new ResultListener() {
            @Override
            public void onEvent(int what, int arg1, int arg2, Object obj) {
                if (callBack == null) {
                    return;
                }
                if ((byte) what == (byte) 0xF1) {
                    BluetoothChannel.stopReading();
                    callBack.resultRve(GigaMTcpDumpApi.STATE_TCPDUMP_START, 0, null);
                } else if ((byte) what == (byte) 0xF4) {
                    BluetoothChannel.stopReading();
                    callBack.resultRve(GigaMTcpDumpApi.STATE_TCPDUMP_CLOSE, arg1, (String) obj);
                } else if ((byte) what == (byte) 0xE1) {
                    callBack.resultRve(0xE1, 0, null);
                }
            }
        });
        BluetoothChannel.setCallback(new IHandlerLikeNotify() {
            @Override
            public void onNotify(int what, int arg1, int arg2, Object obj) {
                handler.onNotify(what, arg1, arg2, obj);
            }
        });
    }

    /** monitor starts the capture, disMonitor stops it. */
    public static void start(GigaMTcpDumpApi.DumpType type, GigaMTcpDumpApi.TcpDumpCallBack cb) {
        callBack = cb;
        send(type == GigaMTcpDumpApi.DumpType.monitor ? BarCodeCommands.TcpDumpStart.build() : BarCodeCommands.TcpDumpStop.build());
    }

    public static void stop() {
        send(BarCodeCommands.TcpDumpStop.build());
    }

    private static void send(byte[] cmd) {
        try {
            BluetoothChannel.write(cmd);
            BluetoothChannel.startListening(10000);
        } catch (IOException e) {
            LogUtil.errorWithTraceMessage(TAG, "send: " + e);
            if (callBack != null) {
                callBack.resultRve(0xE1, 0, null);
            }
        }
    }
}
