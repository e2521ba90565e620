/*
 * Drives a speed-measuring module over BluetoothChannel. Each public call builds a BarCodeCommands
 * order, mostly carrying JSON, and sends it, while module replies come back as events to
 * NotifyHandler, which turns them into UICallback reports. The constructor wires both directions:
 * it stores the NotifyChannel, registers a BluetoothChannel callback that forwards to it, attaches
 * a NotifyHandler, and publishes the callback and itself in static fields that the static handler
 * reads. Other state shared between the two directions also lives in statics: lastRegionCode is
 * set by module-info events and gates stopSpeedTest, and powerOffPending decides how the
 * end-of-test event is reported.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import android.os.SystemClock;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestManager4 implements SpeedTestApi {
    public static String TAG = "SpeedManager116";
    public static final int SPEED_TEST_TIMEOUT_MS = 90 * 1000;
    public static final int CONFIG_TIMEOUT_MS = 40 * 1000;
    public static final int STOP_TIMEOUT_MS = 4 * 1000;
    /**
     * Static, so every instance and the static NotifyHandler share it; each constructor call
     * overwrites it, and some event cases check it for null before reporting.
     */
    public static SpeedTestOpenApi.UICallback uiCallback = null;
    public NotifyChannel transport = null;
    /**
     * The most recently constructed manager; the 0xC1 event calls syncTime on it.
     */
    public static SpeedTestManager4 instance;

    public static String getTag() {
        return TAG;
    }

    public static SpeedTestOpenApi.UICallback getUICallback() {
        return uiCallback;
    }

    /**
     * Stays -1 until a 0xA9 event stores its arg1 here, and stopSpeedTest refuses to send while it
     * is -1.
     */
    public static int lastRegionCode = -1;


    @Override
    public void registerListener() {
        // The listener reads transport only when a notification arrives; the constructor assigns
        // transport before registering it.
        BluetoothChannel.setCallback(new IHandlerLikeNotify() {
            @Override
            public void onNotify(int what, int arg1, int arg2, Object obj) {
                transport.onNotify(what, arg1, arg2, obj);
            }
        });
    }

    /**
     * When true at the 0xA8 event, the handler clears it and sends powerOffReport instead of a
     * speed test result.
     */
    public static boolean powerOffPending;

    public static boolean isPowerOffPending() {
        return powerOffPending;
    }

    /**
     * Returns the value passed in, not the previous value.
     */
    public static boolean setPowerOffPending(boolean powerOffPending) {
        SpeedTestManager4.powerOffPending = powerOffPending;
        return powerOffPending;
    }

    public static SpeedTestManager4 getInstance() {
        return instance;
    }

    public static NotifyChannel getTransport(SpeedTestManager4 speedTestManager4) {
        return speedTestManager4.transport;
    }

    public SpeedTestManager4(NotifyChannel notifyChannel, SpeedTestOpenApi.UICallback uiCallback) {
        transport = notifyChannel;
        registerListener();
        notifyChannel.attach(new NotifyHandler());
        // Although written through this, the field is static, so this replaces the callback for
        // every instance.
        this.uiCallback = uiCallback;
        instance = this;
    }

    //break up data into packets
    public final int CHUNK_SIZE = 512;
    /**
     * Pause after each full packet only; the final partial packet is sent with no pause after it,
     * so three full packets add 1.2 s of sleeping.
     */
    public final int CHUNK_DELAY_MS = 400;

    /**
     * Mode 0 carries its content in url and mode 1 in postfields; packNo is 1-based and packTotal
     * is the packet count, both filled in by sendJson.
     */
    public class SpeedTestRequest {

        @JsonField("mode")
        public int mode;
        @JsonField("url")
        public String url;
        @JsonField("postfields")
        public String postfields;
        @JsonField("packNo")
        public int packNo;
        @JsonField("packTotal")
        public int packTotal;
        @JsonField("contentType")
        public String contentType;
    }

    /**
     * Serialises as an object whose single key "param" holds the request.
     */
    public class ParamWrapper {
        @JsonField("param")
        public SpeedTestRequest param;
    }

    /**
     * Returns false on an I/O failure or a timeout, but only a timeout is reported to the UI, as
     * code 225. sendJson keeps sending after a failure and returns false.
     */
    private boolean sendParam(ParamWrapper wrapper) {
        try {
            // The whole wrapper is turned into JSON and sent as a transparent-transfer order,
            // waiting up to SPEED_TEST_TIMEOUT_MS (90 s) for the send.
            BluetoothChannel.sendWithTimeout(BarCodeCommands.TransparentTransfer.build(JsonMapper.toJson(wrapper)), SPEED_TEST_TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            uiCallback.ReportTest(225, "通讯超时");
        }
        return false;
    }

    /**
     * Splits the url (mode 0) or postfields (mode 1) of the request into packets of 512 characters and sends them
     *
     * @param speedTestJson JSON to be sent
     * @return whether every packet was sent
     */
    @Override
    public boolean sendJson(JSONObject speedTestJson) {
        boolean sent = true;
        ParamWrapper wrapper = new ParamWrapper();
        // One request object is reused for every packet: its content, packNo and packTotal are
        // overwritten before each send, and the wrapper is serialised again each time.
        SpeedTestRequest request = JsonMapper.fromJson(speedTestJson.toString(), SpeedTestRequest.class);
        if (request.mode == 0 && request.url.length() > CHUNK_SIZE) {
            LogUtil.info(TAG, String.format(Locale.ENGLISH, "准备发送数据[%d]-->%s", request.url.length(), request.url));
            // Example: a 1100-character url gives big = 2 and remain = 76, so packTotal = 3;
            // packets 1 and 2 hold 512 characters each and packet 3 holds the last 76. With
            // exactly 1024 characters remain is 0 and packTotal is 2.
            int big = request.url.length() / CHUNK_SIZE;
            int remain = request.url.length() % CHUNK_SIZE;
            if (remain > 0) {
                request.packTotal = big + 1;
            } else {
                request.packTotal = big;
            }
            // Number of full 512-character packets, which the loop sends first.
            int currentReqNo = big;
            // The full content is kept here because request.url is replaced by each slice.
            String urlContent = request.url;
            for (int a = 0; a < currentReqNo; a++) {
                request.packNo = a + 1;
                request.url = urlContent.substring(a * CHUNK_SIZE, (a + 1) * CHUNK_SIZE);
                wrapper.param = request;
                sent &= sendParam(wrapper);
                // The pause comes after every full packet, including the last full one when no
                // remainder follows.
                SystemClock.sleep(CHUNK_DELAY_MS);
                LogUtil.debug(TAG, String.format(Locale.ENGLISH, "发送第[%d]组数据大小[%d]内容%s", a + 1, request.url.length(), request.url));
            }
            // The remainder goes out last, numbered packTotal, so its packNo always equals the
            // count.
            if (remain > 0) {
                request.packNo = request.packTotal;
                request.url = urlContent.substring(CHUNK_SIZE * currentReqNo);
                LogUtil.debug(TAG, String.format(Locale.ENGLISH, "发送最后一组[%d]组数据大小[%d]内容%s", request.packTotal, request.url.length(), request.url));
                wrapper.param = request;
                sent &= sendParam(wrapper);
            }
        } else if (request.mode == 1 && request.postfields.length() > CHUNK_SIZE) {
            LogUtil.info(TAG, String.format(Locale.ENGLISH, "准备发送数据[%d]-->%s", request.postfields.length(), request.postfields));
            int big = request.postfields.length() / CHUNK_SIZE;
            int remain = request.postfields.length() % CHUNK_SIZE;
            if (remain > 0) {
                request.packTotal = big + 1;
            } else {
                request.packTotal = big;
            }
            int currentReqNo = big;
            String urlContent = request.postfields;
            for (int a = 0; a < currentReqNo; a++) {
                request.packNo = a + 1;
                request.postfields = urlContent.substring(a * CHUNK_SIZE, (a + 1) * CHUNK_SIZE);
                wrapper.param = request;
                sent &= sendParam(wrapper);
                SystemClock.sleep(CHUNK_DELAY_MS);
                LogUtil.debug(TAG, String.format(Locale.ENGLISH, "发送第[%d]组数据大小[%d]内容%s", a + 1, request.postfields.length(), request.postfields));
            }
            if (remain > 0) {
                request.packNo = request.packTotal;
                request.postfields = urlContent.substring(CHUNK_SIZE * currentReqNo);
                LogUtil.debug(TAG, String.format(Locale.ENGLISH, "发送第[%d]组数据大小[%d]内容%s", request.packTotal, request.postfields.length(), request.postfields));
                wrapper.param = request;
                sent &= sendParam(wrapper);
            }
        } else {
            // Content of at most 512 characters, or any mode other than 0 and 1, goes out
            // unchanged as packet 1 of 1.
            request.packTotal = 1;
            request.packNo = 1;
            wrapper.param = request;
            sent &= sendParam(wrapper);
        }


        // A single failed packet makes the result false, because the flag is combined with &=.
        return sent;
    }

    @Override
    public void release() {
    }


    @Override
    public void updateSuperModule() {
        // The update order carries no payload and waits up to CONFIG_TIMEOUT_MS (40 s); failures
        // are only logged, or reported as code 225 on a timeout.
        byte[] data = BarCodeCommands.SuperModulUpdateOrder.build();
        try {
            BluetoothChannel.sendWithTimeout(data, CONFIG_TIMEOUT_MS);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            uiCallback.ReportTest(225, "通讯超时");
        }
    }


    @Override
    public boolean setNetworkConfig(SpeedTestOpenApi.Netconfigurate netconfigurate) {
        JSONObject json = new JSONObject();
        boolean param_correct = false;
        try {
            // Each known config type maps to its networkMode string: DHCP to "0xC2", PPPoE to
            // "0xC3" with name and password, and static IP to "0xC1" with IP, mask, gateway and
            // DNS.
            if (netconfigurate instanceof DhcpConfig) {
                json.put("networkMode", "0xC2");
                param_correct = true;
            } else if (netconfigurate instanceof PppoeConfig) {
                json.put("networkMode", "0xC3");
                json.put("pppoeName", ((PppoeConfig) netconfigurate).username);
                json.put("pppoePassword", ((PppoeConfig) netconfigurate).password);
                param_correct = true;
            } else if (netconfigurate instanceof StaticIpConfig) {
                json.put("networkMode", "0xC1");
                json.put("staticIp", ((StaticIpConfig) netconfigurate).ip);
                json.put("staticMask", ((StaticIpConfig) netconfigurate).mask);
                json.put("staticGateway", ((StaticIpConfig) netconfigurate).gateway);
                json.put("staticDns", ((StaticIpConfig) netconfigurate).dns);
                param_correct = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error leaves whatever keys were put so far, but the method will then return
            // false.
            param_correct = false;
        }
        try {
            // The order is sent even when no known type matched, carrying an empty JSON object
            // "{}"; the returned flag reflects only whether the parameters were built, not whether
            // the send worked.
            byte[] data = BarCodeCommands.SetNetworkParamOrder.build(json.toString());

            BluetoothChannel.sendWithTimeout(data, CONFIG_TIMEOUT_MS);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            uiCallback.ReportTest(225, "通讯超时");
        }

        return param_correct;
    }


    @Override
    public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean configBean) {

        JSONObject json = new JSONObject();
        try {
            // An order that is already JSON text is sent as parsed.
            json = new JSONObject(configBean.speedTestOrder);
        } catch (JSONException e) {
            try {
                e.printStackTrace();
                // Text that is not JSON is wrapped instead, so the order "abc" becomes
                // {"zjparam":"abc"}.
                json.put("zjparam", configBean.speedTestOrder);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        try {
            // Waits up to SPEED_TEST_TIMEOUT_MS (90 s) for the send.
            BluetoothChannel.sendWithTimeout(BarCodeCommands.StartSpeedTest.build(json.toString()), SPEED_TEST_TIMEOUT_MS);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (TimeoutException e) {
            e.printStackTrace();
            // A timeout is reported to the UI but then falls through to return true.
            uiCallback.ReportTest(225, "通讯超时");
        }
        // Returns false when the write fails, otherwise true. The outcome comes back through NotifyHandler.
        return true;
    }


    /**
     * The host tells the current time to the speed measuring module
     */
    @Override
    public void syncTime() {
        JSONObject json = new JSONObject();
        Date date = new Date();
        // A 14-digit year-to-second timestamp in the device's local time.
        String dateString = new SimpleDateFormat("yyyyMMddHHmmss").format(date);

        try {
            json.put("time", dateString);
            // The sender field is fixed as "speed".
            json.put("sender", "speed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] timeSync = BarCodeCommands.GetCurrentTimeOrder.build(json.toString());
        try {
            // Unlike the other orders this is a plain write with no timeout; an IOException is
            // only logged.
            BluetoothChannel.write(timeSync);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stop order to the module.
     *
     * @return false if no region code has been received yet, the region code is 310000 or the write fails, otherwise true
     */
    @Override
    public boolean stopSpeedTest() {
        if (lastRegionCode == -1) {
            uiCallback.ReportTest(226, "协议未获有效匹配");
            return false;
        }
        // Region 310000 returns false without sending anything and without a UI report.
        if (lastRegionCode == 310000) {
            return false;
        }
        byte[] powerOff = BarCodeCommands.StopSpeedTestOrder.build();
        try {
            // The stop order waits only STOP_TIMEOUT_MS (4 s).
            BluetoothChannel.sendWithTimeout(powerOff, STOP_TIMEOUT_MS);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (TimeoutException e) {
            e.printStackTrace();
            // A timeout is reported as code 225, yet the method still returns true.
            uiCallback.ReportTest(225, "通讯超时");
        }
        return true;
    }


    /**
     * Receives parsed module events. releaseParser is called when an event ends an exchange,
     * before the report where a next order may follow it (0xA5, 0xA8, the last 0x0C), so that
     * order keeps its reader. Events that may be followed by more data leave the parser held.
     */
    public static class NotifyHandler extends ResultListener {

        @Override
        public void onEvent(int msgId, int arg1, int arg2, Object obj) {
            LogUtil.errorWithTraceMessage(getTag(), "Speed~~~~~~~~~~~~~~");
            // The id is cast to byte, so (byte) 0xA5 equals -91 and matches any msgId whose low
            // byte is 0xA5; small ids such as 0x0c and 0x2e compare as plain values.
            switch ((byte) msgId) {

                case (byte) 0xA5:
                    BluetoothChannel.releaseParser();
                    // The string payload from the module is passed to the UI as code 116.
                    getUICallback().ReportTest(116, (String) obj);
                    break;

                case (byte) 0xA6:// 网络配置结果
                    if (getUICallback() != null) {
                        // Result 0x01 is reported as success (114); 0x11, 0x12, 0x13 and any other
                        // value are all reported as 115 with different texts.
                        if (arg1 == 0x01)
                            getUICallback().ReportTest(114, null);
                        else if (arg1 == 0x13)
                            getUICallback().ReportTest(115, "参数配置有误");
                        else if (arg1 == 0x11)
                            getUICallback().ReportTest(115, "用户名密码错误");
                        else if (arg1 == 0x12)
                            getUICallback().ReportTest(115, "网络不通");
                        else
                            getUICallback().ReportTest(115, "网络配置失败");

                        // The parser is released only when a callback is present.
                        BluetoothChannel.releaseParser();
                    }
                    break;

                case (byte) 0xA8:// 测速结束
                    if (getUICallback() != null) {
                        // Released first, then either the pending power-off is reported or the
                        // final result goes out as code 168.
                        BluetoothChannel.releaseParser();
                        if (isPowerOffPending()) {
                            setPowerOffPending(false);
                            getUICallback().powerOffReport();
                        } else {
                            SpeedTestResultBean speedTestResultBean = (SpeedTestResultBean) obj;
                            SpeedTestOpenApi.SpeedTestResult speedTestResultApi = speedTestResultBean.toOpenApiResult(speedTestResultBean);
                            getUICallback().speedTestResultReport(168, speedTestResultApi);
                        }
                    }
                    break;

                case (byte) 0xA9:// 获取测速模块信息
                    if (getUICallback() != null) {
                        // The region code is stored only when a callback is set, so without one
                        // stopSpeedTest keeps seeing -1.
                        lastRegionCode = arg1;
                        getUICallback().speedModulePropertyReport((SpeedModuleInfo.ModuleProperty) obj);
                        LogUtil.verboseWithTraceMessage(getTag(), "收到区域号：" + lastRegionCode);
                    }
                    break;

                case (byte) 0xC1:
                    // Answers the event by sending the current time through the latest manager,
                    // then frees the parser.
                    getInstance().syncTime();
                    BluetoothChannel.releaseParser();
                    break;

                case (byte) 0xE1:// 模块超时未响应
                    if (getUICallback() != null) {
                        // Reported as a timeout (225), but the parser is left held.
                        getUICallback().ReportTest(225, "模块超时未响应");
                    }
                    break;

                case 0x0c:// 上报测速数据
                    if (getUICallback() != null) {
                        SpeedTestResultBean speedTestResultBean = (SpeedTestResultBean) obj;
                        SpeedTestOpenApi.SpeedTestResult speedTestResultApi = speedTestResultBean.toOpenApiResult(speedTestResultBean);
                        LogUtil.errorWithTraceMessage(getTag(), "准备发到界面的数据--》" + speedTestResultApi.speedResult);
                        LogUtil.errorWithTraceMessage(getTag(), "准备发到界面的数据--》" + speedTestResultBean.getCurrentSpeed() + ";" + speedTestResultBean.getDownAvgSpeed());
                        // An arg1 of 0 leaves the parser held for more result events; any other
                        // value releases it. arg1 also becomes the report code.
                        if (arg1 != 0) {
                            BluetoothChannel.releaseParser();
                        }
                        getUICallback().speedTestResultReport(arg1, speedTestResultApi);
                    } else {
                        // Without a callback the parser is released whatever arg1 is.
                        BluetoothChannel.releaseParser();
                    }
                    break;

                case 0x2e:
                    if (getUICallback() != null) {
                        BluetoothChannel.releaseParser();
                        // The UI receives code 17 with arg1 as decimal text, for example "5" for
                        // arg1 = 5.
                        getUICallback().ReportTest(17, "" + arg1);
                    }
                    break;

                case 0x3E:
                    if (getUICallback() != null) {
                        BluetoothChannel.releaseParser();
                        // The payload is the hex form of arg1's low byte, a dash, then arg2 in
                        // decimal.
                        getUICallback().ReportTest(227, ByteUtils.toHexString((byte) arg1) + "-" + arg2);
                    }
                    break;

                case (byte) 0xE5:
                    // These two cases report first and release afterwards, the reverse of the
                    // order used in the other cases.
                    getUICallback().ReportTest(229, (String) obj);
                    BluetoothChannel.releaseParser();
                    break;

                case (byte) 0xE6:
                    getUICallback().ReportTest(230, (String) obj);
                    BluetoothChannel.releaseParser();
                    break;

                default:
                    break;
            }
        }
    }


}
