/*
 * Drives a speed-test module over BluetoothChannel. Each public command builds a byte order with a
 * BarCodeCommands builder, sends it, and reports timeouts through the static UI callback. The
 * constructor installs a NotifyForwarder as the Bluetooth callback, which passes each notification
 * on to the instance's NotifyChannel. It also attaches a ResponseHandler to that channel, whose
 * onEvent switches on the event code, passes results or status text to the UI callback and
 * releases the parser. The uiCallback, regionId, powerOffPending and instance fields are static,
 * so the most recently constructed manager sets them for all code.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestManager3 implements SpeedTestApi {

    public static String tag = "SpeedManager11x";
    public static SpeedTestOpenApi.UICallback uiCallback;

    /**
     * -1 means no module region has been reported yet. The 0xA9 event sets it from arg1, and
     * stopSpeedTest refuses to send while it is -1.
     */
    public static int regionId = -1;

    public NotifyChannel channel = null;

    /**
     * When true, the next 0xA8 event that meets a UI callback reports powerOffReport and clears
     * the flag instead of delivering a result.
     */
    public static boolean powerOffPending = false;

    /**
     * Set only by the constructor; the 0xC1 event calls syncTime through it, and getInstance()
     * returns null until a manager has been built.
     */
    public static SpeedTestManager3 instance;

    public static class ResponseHandler extends ResultListener {

        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj) {

            LogUtil.errorWithTraceMessage(getTag(), "Speed~~~~~~~~~~~~~~");
            // The event code is cast to byte so that cases like (byte) 0xA9 match: what = 0xA9
            // (169) becomes -87, the same value as the case label.
            switch ((byte) what) {
                case 12:

                    // With no UI callback the result is dropped but the parser is still released.
                    // With one, a nonzero arg1 also releases the parser after the report.
                    if (getUiCallback() != null) {

                        SpeedTestResultBean resultBean = (SpeedTestResultBean) obj;
                        SpeedTestOpenApi.SpeedTestResult result = resultBean
                                .toOpenApiResult(resultBean);
                        getUiCallback().speedTestResultReport(arg1, result);

                        LogUtil.errorWithTraceMessage(getTag(), "准备发到界面的数据--》" + result.speedResult);
                        LogUtil.errorWithTraceMessage(getTag(), "准备发到界面的数据--》" + resultBean.getCurrentSpeed() + ";" + resultBean.getDownAvgSpeed());
                        if (arg1 != 0) {
                            // 当测试出现问题时，此时释放解析器
                            BluetoothChannel.releaseParser();
                        }

                    } else {
                        BluetoothChannel.releaseParser();
                    }
                    break;
                case (byte) 0xA9://检测到模块
                    if (getUiCallback() != null) {
                        regionId = arg1;
                        SpeedModuleInfo.ModuleProperty propert = (SpeedModuleInfo.ModuleProperty) obj;
                        getUiCallback().speedModulePropertyReport(propert);
                        LogUtil.verboseWithTraceMessage(getTag(), "收到区域号：" + regionId);
                    }
                    break;
                case (byte) 0xE1:
                    if (getUiCallback() != null) {
                        getUiCallback().ReportTest(225, "模块超时未响应");
                    }
                    break;
                case (byte) 0xC1:
                    // Relies on the static instance; syncTime writes without a timeout and does
                    // not wait for a reply.
                    getInstance().syncTime();

                    BluetoothChannel.releaseParser();
                    break;
                case (byte) 0xA8:

                    if (getUiCallback() != null) {

                        if (isPowerOffPending()) {
                            setPowerOffPending(false);
                            getUiCallback().powerOffReport();
                        } else {
                            SpeedTestResultBean resultBean = (SpeedTestResultBean) obj;
                            SpeedTestOpenApi.SpeedTestResult result = resultBean
                                    .toOpenApiResult(resultBean);
                            // The result is reported with status 168, which is 0xA8, the same
                            // value as this event's code.
                            getUiCallback().speedTestResultReport(168, result);
                        }

                        BluetoothChannel.releaseParser();

                    }
                    break;
                case 46:

                    // Unlike the other cases, the parser is released before the report here; arg1
                    // reaches the UI as decimal text under code 17.
                    if (getUiCallback() != null) {
                        BluetoothChannel.releaseParser();
                        getUiCallback().ReportTest(17, String.valueOf(arg1));
                    }
                    break;
                case (byte) 0xA6:

                    if (getUiCallback() != null) {

                        // arg1 selects the outcome: 1 reports 114 with no text, 0x13, 0x11 and
                        // 0x12 each report 115 with their own message, and any other value reports
                        // 115 with the fallback text.
                        if (arg1 == 1) {
                            getUiCallback().ReportTest(114, null);
                        } else if (arg1 == 0x13) {
                            getUiCallback().ReportTest(115, "参数配置有误");
                        } else if (arg1 == 0x11) {
                            getUiCallback().ReportTest(115, "用户名密码错误");
                        } else if (arg1 == 0x12) {
                            getUiCallback().ReportTest(115, "网络不通");
                        } else {
                            getUiCallback().ReportTest(115, "网络配置失败");
                        }
                        BluetoothChannel.releaseParser();
                    }
                    break;
                case 62:

                    if (getUiCallback() != null) {

                        BluetoothChannel.releaseParser();
                        // The message is arg1's low byte as formatted by ByteUtils.toHexString, a dash, then
                        // arg2 in decimal.
                        getUiCallback().ReportTest(227, ByteUtils.toHexString((byte) arg1)
                                + "-" + arg2);
                    }
                    break;
            }
        }
    }

    public class NotifyForwarder implements IHandlerLikeNotify {

        @Override
        public void onNotify(int eventId, int arg, int iteration, Object object) {
            // Looks up the outer instance's channel on every call, so setting channel after
            // construction redirects later notifications.
            getChannel(SpeedTestManager3.this).onNotify(eventId, arg, iteration, object);
        }

    }

    public static String getTag() {
        return tag;
    }

    public static SpeedTestOpenApi.UICallback getUiCallback() {
        return uiCallback;
    }

    public static boolean isPowerOffPending() {
        return powerOffPending;
    }

    /**
     * Returns the value just stored, not the previous one.
     */
    public static boolean setPowerOffPending(boolean powerOffPending) {
        SpeedTestManager3.powerOffPending = powerOffPending;
        return powerOffPending;
    }

    public static SpeedTestManager3 getInstance() {
        return instance;
    }

    public static NotifyChannel getChannel(SpeedTestManager3 speedTestManager) {
        return speedTestManager.channel;
    }

    /**
     * Timeout passed to each sendWithTimeout call: 40000 ms, which is 40 seconds.
     */
    public static final int TIMEOUT_MS = 40000;

    /**
     * channel is set before registerListener because forwarded notifications read it. uiCallback
     * and instance are assigned last, so any event handled during construction sees their previous
     * static values.
     */
    public SpeedTestManager3(NotifyChannel noticeChannel, SpeedTestOpenApi.UICallback uicallback) {
        channel = noticeChannel;
        registerListener();
        channel.attach(new ResponseHandler());
        uiCallback = uicallback;
        instance = this;
    }

    @Override
    public boolean stopSpeedTest() {

        // There are three outcomes: with no region yet it reports 226 and returns false; region
        // 310000 returns false without sending; any other region sends the stop order.
        if (regionId == -1) {
            uiCallback.ReportTest(226, "协议未获有效匹配");
            return false;
        } else {

            if (regionId == 310000) {
                return false;
            } else {
                byte[] orderParams = BarCodeCommands.StopSpeedTestOrder.build();

                // An IO failure is logged and false is returned, while a timeout also reports 225
                // and true is returned.
                try {
                    BluetoothChannel.sendWithTimeout(orderParams, TIMEOUT_MS);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    uiCallback.ReportTest(225, "通讯超时");
                }
            }
            return true;
        }
    }

    @Override
    public void registerListener() {
        // Installs a forwarder bound to this instance as BluetoothChannel's callback.
        BluetoothChannel.setCallback(new NotifyForwarder());
    }

    @Override
    public boolean sendJson(JSONObject response) {
        // Sends nothing and always reports false.
        return false;
    }

    @Override
    public void release() {

    }

    @Override
    public void updateSuperModule() {
        // Failures are only logged; a timeout also reports 225 to the UI.
        byte[] orderParams = BarCodeCommands.SuperModulUpdateOrder.build();

        try {
            BluetoothChannel.sendWithTimeout(orderParams, TIMEOUT_MS);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            uiCallback.ReportTest(225, "通讯超时");
        }

    }

    @Override
    public boolean setNetworkConfig(SpeedTestOpenApi.Netconfigurate config) {

        // isLegal records only whether the config type was recognised. The order below is sent in
        // every case, and an unrecognised type goes out with an empty param object.
        boolean isLegal = false;
        JSONObject param = new JSONObject();

        JSONObject finalOrder = new JSONObject();

        try {
            if (config instanceof DhcpConfig) {// 自动获取网络配置

                // The mode goes out as a string such as "0xC2", not as a number. A PPPoE config,
                // for example, gives a param holding networkMode "0xC3" plus pppoeName and
                // pppoePassword.
                param.put("networkMode", "0xC2");
                isLegal = true;
            } else if (config instanceof PppoeConfig) {// PPPoE
                param.put("networkMode", "0xC3");
                param.put("pppoeName", ((PppoeConfig) config).username);
                param.put("pppoePassword", ((PppoeConfig) config).password);
                isLegal = true;

            } else if (config instanceof StaticIpConfig) {// 静态IP
                param.put("networkMode", "0xC1");
                param.put("staticIp", ((StaticIpConfig) config).ip);
                param.put("staticMask", ((StaticIpConfig) config).mask);
                param.put("staticGateway", ((StaticIpConfig) config).gateway);
                param.put("staticDns", ((StaticIpConfig) config).dns);
                isLegal = true;

            } else {
                isLegal = false;
            }
            finalOrder.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] orderParams = BarCodeCommands.SetNetworkParamOrder.build(finalOrder.toString());
        try {
            BluetoothChannel.sendWithTimeout(orderParams, TIMEOUT_MS);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            uiCallback.ReportTest(225, "通讯超时");
        }

        return isLegal;
    }

    @Override
    public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean config) {

        JSONObject finalParam = new JSONObject();

        JSONObject orderParamJson = new JSONObject();

        try {
            // speedTestOrder that parses as JSON object text is used as it is; any other text is
            // stored under zjparam. Either way the result ends up under param, e.g. "abc" becomes
            // {"param":{"zjparam":"abc"}}.
            try {
                orderParamJson = new JSONObject(config.speedTestOrder);
            } catch (JSONException e) {
                // Not a JSON object: wrap the raw order instead
                e.printStackTrace();
                orderParamJson.put("zjparam", config.speedTestOrder);
            }
            finalParam.put("param", orderParamJson);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        byte[] orderParams = BarCodeCommands.StartSpeedTest.build(finalParam.toString());
        try {
            BluetoothChannel.sendWithTimeout(orderParams, TIMEOUT_MS);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (TimeoutException e) {
            e.printStackTrace();
            uiCallback.ReportTest(225, "通讯超时");
        }

        // True once the order is sent, even when it timed out.
        return true;
    }

    @Override
    public void syncTime() {

        JSONObject param = new JSONObject();

        // yyyyMMddHHmmss gives 14 digits: a four-digit year, then month, day, hour on the 24-hour
        // clock, minute and second, in the default time zone.
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        String currentTime = format.format(date);
        JSONObject order = new JSONObject();
        try {
            param.put("time", currentTime);
            order.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] orderParams = BarCodeCommands.GetCurrentTimeOrder.build(order.toString());
        try {
            // Uses write rather than sendWithTimeout, so no timeout is ever reported here; IO
            // errors are only logged.
            BluetoothChannel.write(orderParams);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
