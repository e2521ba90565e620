/*
 * Powers on an external module over BluetoothChannel and hands out task objects bound to the
 * protocol that the module's reply selects. powerOnModule registers a forwarder for incoming
 * notifications; then, if the gate opens, a background thread keeps sending a version-and-region
 * request until a reply arrives. That reply picks the protocol stored in the static moduleApi,
 * which gets a ModuleEventListener and is fed the reply itself. The listener passes module
 * properties to the UI callback and then sends a time-sync order. The flag, callback and protocol
 * are static, so every instance shares them, and createUiTask and createDataTask need a reply to
 * have set moduleApi first.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedModuleManager implements ProcessState.ModuleApi {
    // Fields
    public static volatile boolean              initialized = false;
   /**
    * Set from the module's first reply; ModuleNotifyForwarder and the UI and data task factories
    * read this shared channel.
    */
   public static  NotifyChannel moduleApi   = null;
    /**
     * Static, so constructing another manager replaces the callback used by every listener and
     * reply thread.
     */
    public static SuperModuleOpenApi.ModuleInitUiCallback initCallback;;
    public Gate gate;

    public static String logTag = "SuperManagerST116";

    public static NotifyChannel getModuleApi() {
        return moduleApi;
    }

    public static NotifyChannel setModuleApi(NotifyChannel moduleApi) {
        SpeedModuleManager.moduleApi = moduleApi;
        return moduleApi;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public SpeedModuleManager(Gate gate, SuperModuleOpenApi.ModuleInitUiCallback InitCallback) {
        this.gate = gate;
        initCallback = InitCallback;
        // Clearing the shared flag lets a later reply loop run; powerOffModule sets it again,
        // which stops a running loop at its next check.
        initialized = false;
    }

    /**
     * Static listener attached to the negotiated protocol; it reaches the UI only through the
     * shared initCallback.
     */
    public static class ModuleEventListener extends ResultListener {

        @Override
        public void onEvent(int event, int regionCode, int arg2, Object data) {
            switch (event) {
                // 收到模块概要信息
                case -87:
                    if (getInitCallback() != null) {
                        // The region code and the module's access-point credentials are cached in
                        // shared static fields before the UI sees the property report.
                        SpeedTestManager4.lastRegionCode = regionCode;
                        SpeedModuleInfo.ModuleProperty mProperty = (SpeedModuleInfo.ModuleProperty) data;
                        WifiHelper.ssid = mProperty.getModuleApSSid();
                        WifiHelper.password = mProperty.getModuleApPassword();
                        WifiHelper.cipherType = mProperty.getApSecurityPolicy();
                        getInitCallback().speedModulePropertyReport(mProperty);
                        LogUtil.debugWithTraceMessage(getLogTag(), "向界面返模块概要信息");
                    }
                    // Sent even when no UI callback is registered, since it sits outside the null
                    // check.
                    requestTimeSync();
                    break;

                // 模块超时
                case -31:
                    getInitCallback().reportState(225, "模块超时未返回");
                    break;

                default:
                    break;
            }
        }

    }
    /**
     * Relays each Bluetooth notification to whatever protocol moduleApi holds at the moment of the
     * call.
     */
    public class ModuleNotifyForwarder implements IHandlerLikeNotify {

        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {
            getModuleApi().onNotify(what, arg1, arg2, obj);
        }
    }

    @Override
    public void registerNotifier() {
        // Called by powerOnModule ahead of the reply loop.
        BluetoothChannel.setCallback(new ModuleNotifyForwarder());
    }

    public static  String getLogTag() {
        return logTag ;

    }

    public static void requestTimeSync() {
        sendTimeOrder();
    }

    /**
     * Starts a new thread and returns at once; results arrive only through initCallback or the
     * attached listener.
     */
    public static void waitForModuleReply() {
        new Thread() {
            @Override
            public void run() {
                byte[] getVersionAndRegion = BarCodeCommands.GetVersionAndRegion.build();
                byte[] response = null;
                int moduletimeoutTimes = 0;

                // 模块无反应则重复发送读版本区域帧，最多超时20次
                while (moduletimeoutTimes < 20) {

                    // Stops early once powerOffModule has set the shared flag; response then stays
                    // null, so nothing is set up after the loop.
                    if (isInitialized()) {
                        break;
                    }

                    try {
                        response = BluetoothChannel.writeSync(getVersionAndRegion, 2000L);
                        if (response != null) {
                            LogUtil.errorWithTraceMessage(getLogTag(), "shoudao");
                            break;
                        }
                    } catch (SocketTimeoutException e) {
                        LogUtil.errorWithTraceMessage(getLogTag(), "chaoshi");
                        moduletimeoutTimes++;
                    } catch (IOException e) {
                        // A non-timeout I/O failure ends the loop at once with a failure report
                        // and leaves response null.
                        getInitCallback().reportState(225, "模块通信失败");
                        break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // After 20 timeouts a timeout state is reported; otherwise only a non-null reply
                // builds the protocol.
                if ((moduletimeoutTimes >= 20)) {
                    getInitCallback().reportState(225, "timeout");
                } else if (response != null) {
                    // The reply bytes choose the protocol; the listener is attached before the
                    // same reply is passed to onNotify, with its byte at index 7 as the what
                    // argument and its length as arg1.
                    setModuleApi(ProtocolFactory.createProtocol(response));
                    getModuleApi().attach(new ModuleEventListener());
                    getModuleApi().onNotify(response[7], response.length, 0, response);
                }
            }
        }.start();
    }

    /**
     * Builds a JSON payload with the local time as 14 digits in yyyyMMddHHmmss form, a sender tag
     * and the Bluetooth address, then writes it without waiting for a reply.
     */
    public static void sendTimeOrder() {

        JSONObject timeParm = new JSONObject();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String myTime = sdf.format(date);
        JSONObject jsonobj = new JSONObject();

        try {
            timeParm.put("time", myTime);
            timeParm.put("sender", "speed");
            timeParm.put("bluetoothMac", BluetoothChannel.getAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] currentData = BarCodeCommands.GetCurrentTimeOrder
                .build(timeParm.toString());
        try {
            // An I/O failure here is only logged, so the caller gets no signal that the order was
            // not sent.
            BluetoothChannel.write(currentData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpeedTestApi createUiTask(SpeedTestOpenApi.UICallback callback) {
        return new SpeedTestManager4(SpeedModuleManager.getModuleApi(), callback);
    }

    @Override
    public NetSetController createDataTask() {
        return new NetSetManager(SpeedModuleManager.getModuleApi());
    }

    @Override
    public Dispatchable createSpeedTask() {

        return new BoceManager();
    }

    @Override
    public ToggleState createToggleTask() {

        return new ToggleStateImpl();
    }

    @Override
    public NetworkLayerTestControl createStatusTask() {

        return new NetworkLayerManager();
    }

    @Override
    public FileOperationApi createTestTask() {

        return new TestTaskImpl();
    }

    @Override
    public boolean initUi(SuperModuleOpenApi.ModuleInitUiCallback callback) {
        return false;
    }

    @Override
    public void powerOnModule() throws InterruptedException {
        // Notifications are routed before the gate is tried; if the gate fails, a power-on failure
        // is reported and no reply thread starts.
        registerNotifier();
        if (gate.tryExit()) {
            waitForModuleReply();

        } else {
            initCallback.reportState(74, "模块上电失败");
        }

    }

    @Override
    public boolean powerOffModule() throws InterruptedException {
        // Set before the gate is tried so a running reply loop stops at its next pass; it stays
        // set even if the gate fails, and the method returns true either way.
        initialized = true;
        if (gate.tryEnter()) {
            initCallback.powerOffReport();
        } else {
            initCallback.reportState(75, "模块断电失败");
        }
        return true;
    }

    @Override
    public QueryTaskApi createQueryTask() {
        return new QueryTaskImpl();

    }

    public static SuperModuleOpenApi.ModuleInitUiCallback getInitCallback() {
        return initCallback;
    }

    @Override
    public boolean updateFirmware(String filePath) throws InterruptedException {
        // Waits up to 3000 ms; returns true only when a reply arrives and its byte at index 9 is
        // zero, and an I/O error gives false.
        byte[] updataEstabcmd = BarCodeCommands.UpdateFirmware.build(filePath);
        try {
            byte[] sss = BluetoothChannel.writeSync(updataEstabcmd, 3000L);

            if (sss != null) {
                if (sss[9] == 0x00) {

                    return true;
                }
            }
        } catch (IOException e) {

            e.printStackTrace();
             return false;
        }

        return false;
    }

    @Override
    public int checkFirmwareVersion() throws InterruptedException {
        // Waits up to 6000 ms and returns the signed byte at index 8 of a reply longer than 8
        // bytes; an I/O error, no reply or a shorter reply gives -1.
        byte[] caCheck = BarCodeCommands.FirmwareCheckUadate.build();
        byte[] sss;
        try {
             sss = BluetoothChannel.writeSync(caCheck, 6000L);
        } catch (IOException e) {
            e.printStackTrace();
              return -0x01;
        }
        if (sss != null) {
            if (sss.length > 8) {
                return sss[8];
            }
        }

        return -1;
    }

    @Override
    public boolean updateFirmwareByItself() throws InterruptedException {
        // Waits up to 60000 ms and returns true only when a reply arrives and its byte at index 8
        // is zero; an I/O error gives false.
        byte[] updataEstabcmd0 = BarCodeCommands.FirmwareUpdateByItself.build();
        try {
            byte[] sss = BluetoothChannel.writeSync(updataEstabcmd0, 60000L);

            if (sss != null) {
                if (sss[8] == 0x00) {

                    return true;
                }
            }
        } catch (IOException e) {

            e.printStackTrace();
            return false;
        }
        return false;
    }
}
