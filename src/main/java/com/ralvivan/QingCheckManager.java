/*
 * Runs a check sequence over BluetoothChannel: power on, test, result notification and power off.
 * The constructor's init sends incoming Bluetooth notifications through QingCheckNotifier into a
 * SerialProtocol, whose decoded events reach QingCheckProtocolListener. That listener turns them
 * into callback states, releases the channel's parser and restarts its parse thread with a new
 * limit. checkAsync must run before events arrive, because it sets the static callback the
 * listener uses without a null check. performCheck sends the start command and awaitCheckResult
 * the power-off command; both only report whether the write succeeded.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import com.ralvivan.support.openapi.QingCheckApi;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class QingCheckManager implements QingCheckController {

    public static String TAG = "QingCheckManager";

    /**
     * Static, so each new manager replaces the protocol and callback used by all instances.
     */
    public static NotifyChannel protocol;
    public static QingCheckApi.QingCheckResultCallback callback;

    public static NotifyChannel getProtocol() {
        return protocol;
    }

    public QingCheckManager() {
        init();
    }

    @Override
    public boolean performCheck() throws InterruptedException {
        // Becomes true only when write returns without an IOException.
        boolean b = false;

        byte[] cmd = BarCodeCommands.StartQingCheck.build();

        LogUtil.infoWithTraceMessage(TAG, "发出清查指令-->" + ByteUtils.toHexString(cmd));
        try {

            BluetoothChannel.write(cmd);
            b = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    @Override
    public void init() {
        // Notifications go to whatever getProtocol returns when they arrive, so protocol must be
        // set for events to be decoded.
        BluetoothChannel.setCallback(new QingCheckNotifier());
        protocol = new SerialProtocol(new QingCheckProtocolListener());
    }

    @Override
    public boolean awaitCheckResult() throws InterruptedException {
        boolean b = false;
        //清查断电
        byte[] cmd = BarCodeCommands.QingCheckPowerOff.build();
        LogUtil.infoWithTraceMessage(TAG, "清查断电-->" + ByteUtils.toHexString(cmd));
        try {

            BluetoothChannel.write(cmd);
            b = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }


    @Override
    public boolean checkAsync(QingCheckApi.QingCheckResultCallback callback1) throws InterruptedException {
        // Always returns true; power-on send failures are reported through the callback instead.
        boolean b = true;
        if (callback1 == null) {
            throw new IllegalArgumentException();
        }
        callback = callback1;

        /**
         * 1、清查上电
         * 	1.1、成功
         * 	1.2、失败
         * 2、清查测试
         * 	2.1、成功
         * 	2.2、失败
         * 3、断电
         * 	3.1、成功
         * 	3.2、失败
         * **/

        //清查上电
        byte[] cmd = BarCodeCommands.QingCheckPowerOn.build();
        LogUtil.infoWithTraceMessage(TAG, "清查上电-->" + ByteUtils.toHexString(cmd));
        try {
            // An IOException is reported to the caller as a power-on failure.
            BluetoothChannel.sendWithTimeout(cmd,1000);
        } catch (IOException e) {
            e.printStackTrace();
            BluetoothChannel.releaseParser();
            callback.onRevState(0xA2, "清查上电失败");
        } catch (TimeoutException e) {
            e.printStackTrace();
            BluetoothChannel.releaseParser();
            callback.onRevState(0xE1,"Timeout");
            BluetoothChannel.releaseParser();
        }
        return b;
    }

    public class QingCheckNotifier implements IHandlerLikeNotify {

        @Override
        public void onNotify(int command, int cmdLen
                , int status, Object result) {

            getProtocol().onNotify(command, cmdLen, status, result);
        }
    }

    public class QingCheckProtocolListener extends ResultListener {

        @Override
        public void onEvent(int command
                , int cmdLen
                , int status
                , Object result) {

            switch ((byte) command) {
                case (byte) 0xB4://清查上电、断电
                    // result must be a Byte here, or the cast throws; status codes other than
                    // 0x10, 0x20, 0x11 and 0x21 are ignored.
                    switch ((byte) result) {
                        case (byte) 0x10:
                            BluetoothChannel.releaseParser();
                            // Power-on success restarts the parse thread with a long limit of
                            // 600000000 to wait for the check to proceed.
                            callback.onRevState(0xA1, "清查上电成功");
                            BluetoothChannel.startParseThread(600000000);
                            break;
                        case (byte) 0x20:
                            BluetoothChannel.releaseParser();
                            callback.onRevState(0xA3, "清查断电成功");
                            break;
                        case (byte) 0x11:
                            BluetoothChannel.releaseParser();
                            callback.onRevState(0xA2, "清查上电失败");
                            break;
                        case (byte) 0x21:
                            BluetoothChannel.releaseParser();
                            callback.onRevState(0xA4, "清查断电失败");
                            break;

                    }
                    break;
                case (byte) 0xB2://清查测试
                    // result must be a Boolean; only success releases the parser and restarts it
                    // with a limit of 300000, while failure just reports 0xA6.
                    if ((boolean) result) {//返回true表示成功，false表示失败
                        BluetoothChannel.releaseParser();
                        BluetoothChannel.startParseThread(300000);
                        callback.onRevState(0xA5, "清查测试成功");
                    } else {
                        callback.onRevState(0xA6, "清查测试失败");
                    }
                    break;
                case (byte) 0xB8://通知清查结果
                    BluetoothChannel.releaseParser();
                    BluetoothChannel.startParseThread(600000000);
                    // result must be an Integer; the callback runs before the acknowledgement
                    // reply is written.
                    callback.onRevQingChececkState((Integer) result);
                    //收到清查结果后回复确认
                    byte[] rev_cmd = BarCodeCommands.ReplyQingCheckSuc.build();

                    try {
                        BluetoothChannel.write(rev_cmd);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
                case (byte) 0xE1://超时
                    // Timeouts are reported with the same code 0xE1 that checkAsync uses.
                    callback.onRevState(0xE1,"Timeout");
            }
        }
    }
}
