/*
 * Drives a speed-test module over a serial device and reports its replies to a UI callback.
 * powerOn opens the port, starts a watchdog timer and binds the session. Incoming reports pass
 * from the session through NotifyRelay to the notifier built around ResultHandler, whose onEvent
 * maps each event code to UI reports, replies, or a watchdog cancel. Outbound calls wrap a JSON
 * object under "param", encode it with PacketEncoder, send it and restart the watchdog. The
 * instance, callback, timer, timestamps and region number are static and shared, and NotifyRelay
 * reaches the notifier through the static instance, so recreateInstance must run before reports
 * arrive.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestManager extends BaseSpeedTestManager {
    /**
     * Created in the constructor around messageHandler. NotifyRelay reads it only through the
     * static instance.
     */
    public NotifyChannel notifier = null;
    /**
     * Set by recreateInstance and cleared by destroy.
     */
    public static SpeedTestManager instance = null;
    public static SpeedTestOpenApi.UICallback uiCallback = null;
    public static final String TAG = "BananaM2plusONUSpeedTestManager";
    /**
     * Set to true by the countdown thread when the settle time ends. waitSeconds polls it to stop
     * early, and powerOff resets it to false.
     */
    public boolean timeUp = false;
    public DeviceController serialPort = null;
    public SessionController session = null;
    /**
     * sendBytes sets both timestamps to the same moment. Each watchdog tick then moves
     * lastResponseTime to the current time, so the gap between them measures the time since the
     * last send.
     */
    public static long lastRequestTime = 0;
    public static long lastResponseTime = 0;
    /**
     * There is one shared timer. startTimer overwrites this reference, so callers cancel the old
     * timer first.
     */
    public static Timer timer = null;
    public static long elapsedSeconds = 0;
    /**
     * These limits are passed to startTimer, which compares them with a millisecond difference, so
     * 180 * 1000 means about 180 s.
     */
    public static int speedTestTimeoutMs = 180 * 1000;
    public static int defaultTimeoutMs = 70 * 1000;
    /**
     * While the value is -1, startCountdown and waitSeconds return at once.
     */
    public static int regionId = -1;// 区域号，收到模块属性上报时更新
    public NotifyRelay notifyRelay = new NotifyRelay();
    public ResultHandler messageHandler = new ResultHandler();

    public static class NotifyRelay implements IHandlerLikeNotify {
        @Override
        public void onNotify(int event, int status, int extra, Object data) {
            // If the static instance is null, before recreateInstance or after destroy,
            // getNotifier throws a NullPointerException.
            SpeedTestManager.getNotifier(SpeedTestManager.getInstance()).onNotify(event, status, extra, data);
        }

    }

    public static SpeedTestManager getInstance() {
        return instance;
    }

    public static NotifyChannel getNotifier(SpeedTestManager speedTestManager) {
        return speedTestManager.notifier;
    }

    /**
     * The constructor wires the session to notifyRelay and the notifier to messageHandler but does
     * not publish the static instance.
     */
    public SpeedTestManager() throws IOException {
        super();
        session = new SessionController(notifyRelay);
        notifier = new ProtocolDispatcher(messageHandler);
    }

    public static SpeedTestOpenApi.UICallback getUICallback() {
        return uiCallback;
    }


    public class ResultHandler extends ResultListener {
        @Override
        public void onEvent(int evt, int status, int dataLen, Object data) {

            // The event code is compared as a byte, so only its low 8 bits matter. For example,
            // evt 0x1C1 and 0xC1 both become (byte) -63 and take the first case.
            switch ((byte) evt) {
                case (byte) 0xC1:
                    triggerTimeReport(SpeedTestManager.this);
                    break;
                case 0:
                    // Only cases 0xA9 and 0xA8 check the callback for null. The other cases expect
                    // powerOn to have set it.
                    getUICallback().ReportTest(0, "发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！");
                    LogUtil.errorWithTraceMessage(TAG, "告诉界面升级");
                    cancelTimer();
                    break;
                case 14:
                    triggerMeidReport(SpeedTestManager.this);
                    break;
                case (byte) 0xA9:
                    cancelTimer();
                    if (getUICallback() != null) {
                        // The region number comes from status and is stored only when a callback
                        // is present.
                        regionId = status;
                        getUICallback().speedModulePropertyReport((SpeedModuleInfo.ModuleProperty) data);
                        LogUtil.verboseWithTraceMessage(TAG, "收到区域号：" + regionId);
                    }
                    break;
                case (byte) 0xA5:
                    cancelTimer();
                    getUICallback().ReportTest(116, (String) data);
                    break;
                case 12:
                    SpeedTestResultBean netTtttBean = (SpeedTestResultBean) data;
                    SpeedTestOpenApi.SpeedTestResult result = netTtttBean.toOpenApiResult(netTtttBean);
                    getUICallback().speedTestResultReport(status, result);
                    // A result with status 0 leaves the watchdog running; any other status stops
                    // it.
                    if (status != 0) {
                        cancelTimer();
                    }
                    break;

                case (byte) 0xA8:
                    if (getUICallback() != null) {
                        SpeedTestResultBean Bean = (SpeedTestResultBean) data;
                        SpeedTestOpenApi.SpeedTestResult beanResult = Bean.toOpenApiResult(Bean);
                        // This result is always reported with the fixed status 168, whatever
                        // status arrived.
                        getUICallback().speedTestResultReport(168, beanResult);
                        cancelTimer();
                    }
                    break;
                case 5:
                    cancelTimer();
                    getUICallback().ReportTest(5, "json格式异常");
                    break;
                case (byte) 0xA6:    //网络配置响应信息
                    cancelTimer();
                    // Status 1 reports 114 with no message. Statuses 0x13, 0x11 and 0x12 report
                    // 115 with a specific message, and any other status reports 115 with a generic
                    // one.
                    if (status == 1) {
                        getUICallback().ReportTest(114, null);
                    } else if(status == 0x13) {
                        getUICallback().ReportTest(115, "参数配置有误");
                    }else if(status == 0x11) {
                        getUICallback().ReportTest(115, "用户名密码错误");
                    }else if(status == 0x12) {
                        getUICallback().ReportTest(115, "网络不通");
                    }else {
                        getUICallback().ReportTest(115, "网络配置失败");
                    }
                    break;
            }
        }
    }

    public static void triggerTimeReport(SpeedTestManager speedTestManager) {
        speedTestManager.sendTimeReport();
    }

    /**
     * Replies with the current local time as a 14-digit yyyyMMddHHmmss string inside
     * {"param":{"time":...}}. Going through sendBytes also resets the watchdog gap.
     */
    private void sendTimeReport() {//回复日期
        JSONObject date_data = new JSONObject();
        Date raw_date = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = sf.format(raw_date);
        JSONObject date_json = new JSONObject();
        try {
            date_data.put("time", date);
            date_json.put("param", date_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendBytes(PacketEncoder.encodeString(date_json.toString()));
    }

    public static void triggerMeidReport(SpeedTestManager speedTestManager) {
        speedTestManager.sendMeidReport();
    }

    /**
     * The same {"param":{...}} shape as the time reply, but encoded with encodeQuery rather than
     * encodeString.
     */
    private void sendMeidReport() {//回复meid
        JSONObject meid_data = new JSONObject();
        JSONObject meid_json = new JSONObject();
        String meid = DeviceInfo2.getMeid();

        try {
            meid_data.put("meid", meid);
            meid_json.put("param", meid_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendBytes(PacketEncoder.encodeQuery(meid_json.toString()));
    }

    public static long getElapsedSeconds() {
        return elapsedSeconds;
    }

    public static long setElapsedSeconds(long elapsedSeconds) {
        SpeedTestManager.elapsedSeconds = elapsedSeconds;
        return elapsedSeconds;
    }

    /**
     * Polls once a second for at most i seconds and returns early when timeUp becomes true. An
     * interrupt is only printed and the loop goes on.
     */
    public void waitSeconds(int i) {

        if (regionId == -1) {
            return;
        }
        int j = 0;
        while (!timeUp && j < i) {
            j++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends an empty packet, then starts a thread that sleeps settleTime - 2 one-second steps
     * before setting timeUp, while the caller sleeps 2 s. For settleTime 10, the caller returns
     * after about 2 s and timeUp turns true about 8 s after the call.
     */
    public synchronized void startCountdown(final int settleTime) {

        if (regionId == -1) {
            return;
        }
        sendBytes(PacketEncoder.encodeEmpty());
        new Thread() {
            @Override
            public void run() {
                int i = 0;
                while (i < settleTime - 2) {
                    i++;
                    LogUtil.errorWithTraceMessage(TAG, "计时" + i + "s");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                timeUp = true;
                LogUtil.errorWithTraceMessage(TAG, "计时时间到，可以断电");
            }
        }.start();
        try {
            Thread.sleep(2 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean destroy(SuperModuleConst.ProcessEnum processEnum) {
        cancelTimer();
        session.release();
        SpeedTestManager.instance = null;
        BaseSpeedTestManager.instance = null;
        LogUtil.errorWithTraceMessage(TAG, "m" + TAG + "销毁了");
        return true;
    }

    @Override
    public boolean powerOff(int doWhatAfterPowerOff) {
        startCountdown(10);
        session.release();
        timeUp = false;
        cancelTimer();
        waitSeconds(10);
        serialPort.connect();
        serialPort.enable();
        LogUtil.errorWithTraceMessage(TAG, "倒计时到时，断电");
        uiCallback.powerOffReport();
        ProtocolDispatcher.activeHandler = null;
        DeviceSession.getInstance().stopGather();
        return true;
    }

    /**
     * Both timestamps are stamped after the send whatever its result, which brings the watchdog
     * gap back to zero.
     */
    private boolean sendBytes(byte[] bs) {
        boolean result = session.send(bs);
        lastRequestTime = System.currentTimeMillis();
        lastResponseTime = lastRequestTime;
        return result;
    }

    @Override
    public boolean powerOn(SpeedTestOpenApi.UICallback callback) {
        // The callback is stored before the thread starts, so event handling can use it. The
        // method returns false at once while the port setup continues in the background.
        uiCallback = callback;
        new Thread() {
            @Override
            public void run() {
                serialPort = DeviceController.getInstance();
                LogUtil.verboseWithTraceMessage(TAG, "给猫加电，串口打开");
                serialPort.unlock();
                serialPort.disable();
                DeviceSession.getInstance().startGather();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil.verboseWithTraceMessage(TAG, "串口打开，开始接收串口过来数据");

                // The timer is set before the session reads, so a caller answering the first report
                // cancels this timer and not an older one.
                lastRequestTime = System.currentTimeMillis();
                lastResponseTime = lastRequestTime;
                cancelTimer();
                // The 180 s limit applies while waiting for the module's first reports.
                startTimer(speedTestTimeoutMs, 169);
                session.bind(serialPort);
                LogUtil.verboseWithTraceMessage(TAG, "界面回调赋值，界面可接收数据");
            }
        }.start();
        return false;
    }


    @Override
    public boolean setNetworkConfig(SpeedTestOpenApi.Netconfigurate netconfigurate) throws Exception {
        // A configuration type other than the three below sends {"param":{}}. JSONException from
        // put is not caught here and propagates to the caller.
        session.clear();
        cancelTimer();
        JSONObject json2 = null;
        JSONObject json1 = new JSONObject();
        if (netconfigurate instanceof DhcpConfig) {// dhcp
            json1.put("networkMode", "0xC2");
        } else if (netconfigurate instanceof PppoeConfig) {// pppoe

            json1.put("networkMode", "0xC3");
            json1.put("pppoeName", ((PppoeConfig) netconfigurate).username);
            json1.put("pppoePassword", ((PppoeConfig) netconfigurate).password);
        } else if (netconfigurate instanceof StaticIpConfig) {// static
            json1.put("networkMode", "0xC1");
            json1.put("staticIp", ((StaticIpConfig) netconfigurate).ip);
            json1.put("staticMask", ((StaticIpConfig) netconfigurate).mask);
            json1.put("staticGateway", ((StaticIpConfig) netconfigurate).gateway);
            json1.put("staticDns", ((StaticIpConfig) netconfigurate).dns);
        }
        json2 = new JSONObject();
        json2.put("param", json1);
        boolean result = sendBytes(PacketEncoder.encodeConfig(json2.toString()));
        // The watchdog restarts even when the send failed.
        startTimer(speedTestTimeoutMs, 166);
        return result;
    }

    @Override
    public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean netSpeedTestCfgBean) {
        session.clear();
        cancelTimer();
        JSONObject json1 = new JSONObject();
        JSONObject json2 = new JSONObject();
        // speedTestOrder is parsed as a JSON object. If it does not parse, it is wrapped as a
        // string, so "abc" becomes {"param":{"zjparam":"abc"}}. If even that put fails, the break
        // skips the wrap and {} is sent.
        paramBlock:
        {
            try {
                json1 = new JSONObject(netSpeedTestCfgBean.speedTestOrder);
            } catch (JSONException e) {
                try {
                    e.printStackTrace();
                    json1.put("zjparam", netSpeedTestCfgBean.speedTestOrder);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    break paramBlock;
                }
            }

            try {
                json2.put("param", json1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        boolean result = sendBytes(PacketEncoder.encodeStatus(json2.toString()));

        startTimer(speedTestTimeoutMs, 12);
        return result;
    }

    /**
     * Cancels and purges the timer, then drops the reference. With no timer it does nothing. It is
     * synchronized with startTimer on the class.
     */
    public static synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Each call builds a new manager and publishes it as the static instance that NotifyRelay and
     * the watchdog use.
     */
    static public BaseSpeedTestManager recreateInstance() throws IOException {
        if (instance != null) {
            instance = null;
        }
        instance = new SpeedTestManager();
        LogUtil.errorWithTraceMessage(TAG, "原来没有重新生成m" + TAG);
        return instance;
    }


    public static DeviceController getSerialPort(SpeedTestManager speedTestManager) {
        return speedTestManager.serialPort;
    }

    public static DeviceController setSerialPort(SpeedTestManager speedTestManager, DeviceController serialPort) {
        speedTestManager.serialPort = serialPort;
        return serialPort;
    }

    /**
     * The first tick runs at once and then every 1000 ms. Each tick makes elapsedSeconds the
     * milliseconds since the last send. With a 180000 limit and a send at time T, the tick at or
     * after T + 180000 ms reports 225 "timeout", stops the session and cancels the timer.
     */
    public static synchronized void startTimer(final int timeoutSeconds, final int cmd) {

        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {

                //一秒钟执行一次
                LogUtil.verboseWithTraceMessage(TAG, "计时器计时");
                lastResponseTime = System.currentTimeMillis();
                elapsedSeconds = getLastResponseTime() - getLastRequestTime();
                if (elapsedSeconds >= timeoutSeconds) {
                    getUICallback().ReportTest(225, "timeout");
                    getSession(getInstance()).stop();
                    cancelTimer();
                }
            }
        };
        timer.schedule(task, 0, 1000);
    }

    @Override
    public boolean stopTest() {
        cancelTimer();
        byte[] bs = PacketEncoder.encodeHeartbeat();
        // This sends through session.send rather than sendBytes, so the timestamps are not
        // refreshed. The new watchdog therefore counts from the previous send: if that was 100 s
        // ago, the timeout fires about 80 s later.
        boolean result = session.send(bs);

        startTimer(speedTestTimeoutMs, 12);
        return result;
    }


    @Override
    public boolean sendCommand(JSONObject jsonObject) {
        JSONObject obj = null;
        cancelTimer();
        JSONObject json1 = jsonObject;
        obj = new JSONObject();
        try {
            // The caller's object is placed under "param" as given and encoded with encodeReset.
            obj.put("param", json1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean result = sendBytes(PacketEncoder.encodeReset(obj.toString()));

        // Uses the shorter 70 s deadline and returns the send result.
        startTimer(defaultTimeoutMs, 12);
        return result;
    }

    /**
     * Each static setter returns the value it was passed.
     */
    public static long setLastResponseTime(long lastResponseTime) {
        SpeedTestManager.lastResponseTime = lastResponseTime;
        return lastResponseTime;
    }

    public static long getLastResponseTime() {
        return lastResponseTime;
    }

    public static long setLastRequestTime(long lastRequestTime) {
        SpeedTestManager.lastRequestTime = lastRequestTime;
        return lastRequestTime;
    }

    public static long getLastRequestTime() {
        return lastRequestTime;
    }

    public static SessionController getSession(SpeedTestManager speedTestManager) {
        return speedTestManager.session;
    }

    @Override
    public void reset() {
        super.reset();
    }
}
