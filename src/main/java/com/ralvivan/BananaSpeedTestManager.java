/*
 * Drives a speed-test module reached over a TCP socket. powerOn brings the module up on a
 * background thread: DeviceController lines, a static IP on eth0, then the channel and a watchdog.
 * Each command method wraps a JSON body under "param", encodes it with PacketEncoder and sends it
 * through the TcpSocketServer, and powerOff tears everything down. Incoming notifications go from
 * the server to NotifyForwarder, then to the ProtocolDispatcher built in the constructor, which
 * calls ReportHandler.onEvent; that handler either answers the device or reports to the shared
 * static UI callback. One static Timer is the response watchdog: sends stamp startTimeMillis,
 * commands restart the timer and most replies cancel it.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.openapi.SuperModuleConst;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BananaSpeedTestManager extends BaseSpeedTestManager {
    public static String TAG = "BananaM2plusSpeedTestManager";
    public DeviceController protocol;
    public static SpeedTestOpenApi.UICallback uiCallback;
    public ReportHandler receiver;
    /**
     * The TcpSocketServer field initializer uses this port, so the server exists before the
     * constructor body runs.
     */
    public  static int PORT=15566;
    public  NotifyChannel connection =null;
    /**
     * Set by sendBytes at each send; the watchdog measures elapsed time from here, so every send
     * pushes its deadline forward.
     */
    public static long startTimeMillis;
    public static long lastActivityMillis;
    /**
     * The single watchdog timer. startTimeoutTimer replaces it and cancelTimeoutTimer nulls it,
     * both holding the class lock.
     */
    public static Timer timeoutTimer;
    /**
     * 90000 ms is 90 s. This period is used by startSpeedTest, stopTest, sendMeid and the end of
     * powerOn.
     */
    public static int connectTimeout = 90000;
    public static int responseTimeout = 90000;
    /**
     * The countdown thread in startCountdown sets this to end waitSeconds early, and powerOff
     * clears it before each teardown.
     */
    public boolean stopRequested = false;
    /**
     * Stays -1 until a -87 property event stores its stateCode. While it is -1, waitSeconds and
     * startCountdown return at once.
     */
    public static int areaCode = -1;
    public static long elapsedMillis;
    public static final String DEVICE_IP = "192.168.2.2";
    public static final String NETMASK = "255.255.255.0";
    public static int STATE_IDLE = 0;
    public static int STATE_ON = 1;
    public static int state;
    /**
     * Cleared at each timer start and set on the first expiry, so the timeout is reported at most
     * once per timer.
     */
    public static boolean timedOut;
    /**
     * Volatile because powerOn's worker thread writes it while powerOff polls it on another
     * thread. It is true from powerOn until that thread sets STATE_ON.
     */
    private static volatile boolean powerOnPending;
    public NotifyForwarder notifyListener=new NotifyForwarder();
    /**
     * Created with notifyListener, so every notification the server raises passes through
     * NotifyForwarder.
     */
    public TcpSocketServer client= new TcpSocketServer(notifyListener,PORT);
    /**
     * Assigned only by recreateInstance and cleared by destroy. NotifyForwarder forwards to this
     * manager, not to the one that owns the forwarder.
     */
    public static BananaSpeedTestManager instance;

    public BananaSpeedTestManager() throws IOException {
        super();
        LogUtil.verboseWithTraceMessage(TAG,"TCP服务起");
        receiver = new ReportHandler();
        // The ReportHandler is wrapped here; NotifyForwarder reaches it through this connection
        // field.
        connection = new ProtocolDispatcher(receiver);

    }

    /**
     * Forwards server notifications to the connection of the static instance. Notifications are
     * dropped while the instance or its connection is null, as after destroy or powerOff.
     */
    public static class NotifyForwarder implements IHandlerLikeNotify{
        @Override
        public void onNotify(int moduleId, int param1, int param2, Object param3) {
            // This block only logs which reference is missing; the forwarding happens in the check
            // below.
            if ( getInstance()!=null){
                LogUtil.errorWithTraceMessage(TAG,"mBananaM2plusSpeedTestManager不为空");
                if (getConnection(getInstance())!=null){
                    LogUtil.errorWithTraceMessage(TAG,"mBananaM2plusSpeedTestManager.mIProtocol不是空的");
                }else {
                    LogUtil.errorWithTraceMessage(TAG,"mBananaM2plusSpeedTestManager.mIProtocol是空的");
                }
            }else {
                LogUtil.errorWithTraceMessage(TAG,"mBananaM2plusSpeedTestManager是空的");
            }
            if (getInstance()!=null &&getConnection(getInstance())!=null){
                getConnection(getInstance()).onNotify(moduleId, param1, param2, param3);
            }

        }
    };

    public static void triggerTimeRequest(final BananaSpeedTestManager thiz) {
        thiz.sendTimeRequest();
    }

    public static void triggerMeidRequest(final BananaSpeedTestManager thiz) {
        thiz.sendMeidRequest();

    }

    /**
     * May be called when no timer exists and only nulls the field again. It is also called from
     * inside the timer's own task, where the tick that is running finishes.
     */
    public static synchronized void cancelTimeoutTimer() {
        try {
            if (timeoutTimer != null){
                LogUtil.verboseWithTraceMessage(TAG, "计时器关闭");
                timeoutTimer.cancel();
                timeoutTimer.purge();
            }
            timeoutTimer = null;
        } catch (NullPointerException ex) {
        }
    }

    /**
     * Drops the old static instance without calling destroy on it, then builds a fresh manager
     * whose constructor wires a new handler and dispatcher.
     */
    public static  BaseSpeedTestManager recreateInstance() throws IOException {
        if(instance !=null){
            instance =null;
        }
        instance = new BananaSpeedTestManager();
        LogUtil.errorWithTraceMessage("","重新生成BananaM2plusSpeedTestManager");
        return instance;
    }

    /**
     * Returns its argument so calls can nest; sendBytes uses this to set both timestamps from one
     * clock reading.
     */
    public static long setLastActivityMillis(long lastActivityMillis) {
        BananaSpeedTestManager.lastActivityMillis = lastActivityMillis;
        return lastActivityMillis;
    }

    /**
     * 发送时间请求
     */
    private void sendTimeRequest() {
        // Answers the device's -63 event with the local time as 14 digits: year, month, day, hour
        // (24-hour), minute and second. The reply does not restart the watchdog, but sendBytes
        // still moves its start time.
        JSONObject json = new JSONObject();
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String time1 = dateformat1.format(date);
        JSONObject para = new JSONObject();
        try {
            json.put("time", time1);
            para.put("param", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] bys= PacketEncoder.encodeString(para.toString());

        sendBytes(bys);
    }

    /**
     * 发送meid请求
     */
    private void sendMeidRequest() {
        // Answers event 14 with {"param":{"meid":...}} through encodeQuery. sendMeid sends the
        // same body through encodeFrame and also restarts the watchdog.
        JSONObject json = new JSONObject();
        JSONObject para = new JSONObject();
        String did = DeviceInfo2.getMeid();
        try {
            json.put("meid", did);
            para.put("param", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] bys =  PacketEncoder.encodeQuery(para.toString());
        sendBytes(bys);
    }

    public static DeviceController getProtocol(BananaSpeedTestManager banana) {
        return banana.protocol;
    }

    public static DeviceController setProtocol(BananaSpeedTestManager banana, DeviceController protocol) {
        banana.protocol = protocol;
        return protocol;
    }

    public static SpeedTestOpenApi.UICallback getUiCallback() {
        return uiCallback;
    }

    /**
     * This cancels any previous timeoutTimer before replacing it.
     */
    public static synchronized void startTimeoutTimer(final int timeoutPeriodMillis, final int nxState) {
        cancelTimeoutTimer();
        BananaSpeedTestManager.timeoutTimer = new Timer();
        // Cleared before scheduling so that this new timer can report its own expiry.
        timedOut = false;
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                LogUtil.verboseWithTraceMessage(TAG, "计时器计时");
                setLastActivityMillis(System.currentTimeMillis());
                setElapsedMillis(getLastActivityMillis() - getStartTimeMillis());
                if (!timedOut && getElapsedMillis() >= timeoutPeriodMillis) {
                    timedOut = true;
                    LogUtil.errorWithTraceMessage(TAG, "通讯超时");
                    // Cancelling inside the tick stops later ticks; timedOut also blocks a second
                    // report from a tick that is already queued.
                    cancelTimeoutTimer();
                    getUiCallback().ReportTest(225, "timeout");
                }

            }

        };
        BananaSpeedTestManager.timeoutTimer.schedule(task, 0, 1000);
    }

    public static long getStartTimeMillis() {
        return BananaSpeedTestManager.startTimeMillis;
    }

    public static long setStartTimeMillis(long startTimeMillis) {
        BananaSpeedTestManager.startTimeMillis = startTimeMillis;
        return startTimeMillis;
    }

    @Override
    public boolean destroy(SuperModuleConst.ProcessEnum processEnum) {
        LogUtil.errorWithTraceMessage(TAG, "mBananaM2plusSpeedTestManager销毁了");
        cancelTimeoutTimer();
        if (client != null) {
            try {
                client.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        instance = null;
        BaseSpeedTestManager.instance = null;
        return true;
    }

    /**
     * 设置网络参数 DHCP、StaticIp、PPPoE模式
     */
    @Override
    public boolean setNetworkConfig(SpeedTestOpenApi.Netconfigurate config) throws Exception {
        // Selects the mode by config type. DHCP sends only networkMode, PPPoE adds its
        // credentials, and a static IP adds ip, mask, gateway and dns. The reply arrives as event
        // -90, and the watchdog allows 60 s for it.
        cancelTimeoutTimer();
        JSONObject json = new JSONObject();
        if (config instanceof DhcpConfig) {
            json.put("networkMode","0xC2");
        } else if (config instanceof PppoeConfig) {
            json.put("networkMode","0xC3");
            PppoeConfig pppoeConfig = (PppoeConfig) config;
            json.put("pppoeName", pppoeConfig.username);
            json.put("pppoePassword", pppoeConfig.password);
        } else if (config instanceof StaticIpConfig) {
            json.put("networkMode","0xC1");
            StaticIpConfig staticIpConfig = (StaticIpConfig) config;
            json.put("staticIp", staticIpConfig.ip);
            json.put("staticMask", staticIpConfig.mask);
            json.put("staticGateway", staticIpConfig.gateway);
            json.put("staticDns", staticIpConfig.dns);
        }
        // A config of any other type leaves json empty, so {"param":{}} is still sent.
        JSONObject para = new JSONObject();
        para.put("param", json);
        byte[] bys= PacketEncoder.encodeConfig(para.toString());
        boolean rt=sendBytes(bys);
        startTimeoutTimer(60*1000,166);

        return rt;
    }


    /**
     * 开始发送测速任务
     */
    @Override
    public  boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean testParams) {
        cancelTimeoutTimer();
        // testParams.speedTestOrder is sent as the param object when it parses as JSON. Otherwise
        // it is wrapped, so "abc" becomes {"param":{"zjparam":"abc"}}. Results come back as events
        // 12 and -88.
        JSONObject speedTestOrder = new JSONObject();
        JSONObject para = new JSONObject();
        try {
            try {
                speedTestOrder=new JSONObject(testParams.speedTestOrder);
            } catch (JSONException e) {
                e.printStackTrace();
                speedTestOrder.put("zjparam", testParams.speedTestOrder);
            }
            para.put("param", speedTestOrder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] bys=PacketEncoder.encodeStatus(para.toString());
        boolean rt=sendBytes(bys);
        startTimeoutTimer(connectTimeout,12);
        return rt;
    }

    @Override
    public  boolean stopTest() {
        cancelTimeoutTimer();
        // Sends through client.send rather than sendBytes, so startTimeMillis keeps the previous
        // send's time. If that send was 80 s earlier, the 90 s watchdog fires after about 10 s.
        byte[] bys= PacketEncoder.encodeHeartbeat();
        boolean rt=client.send(bys);
        startTimeoutTimer(connectTimeout,12);
        return rt;
    }

    @Override
    public boolean sendCommand(JSONObject command) {
        // Wraps the caller's JSON under "param" and sends it with encodeReset, allowing
        // responseTimeout (90 s) for a reply.
        cancelTimeoutTimer();
        JSONObject para = new JSONObject();
        try {
            para.put("param", command);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean rt=sendBytes(PacketEncoder.encodeReset(para.toString()));
        startTimeoutTimer(responseTimeout, 12);
        return rt;
    }

    @Override
    public void sendMeid() {
        cancelTimeoutTimer();
        JSONObject json = new JSONObject();
        JSONObject para = new JSONObject();
        String did = DeviceInfo2.getMeid();
        try {
            json.put("meid", did);
            para.put("param", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendBytes(PacketEncoder.encodeFrame(para.toString()));
        startTimeoutTimer(connectTimeout, 12);
    }

    /**
     * Stamps both timestamps after the send, even when the send returned false.
     */
    private boolean sendBytes(byte [] bytes){
        boolean rt= client.send(bytes);
        setStartTimeMillis(setLastActivityMillis(System.currentTimeMillis()));
        return rt;

    }

    @Override
    public void reset() {
        super.reset();
    }

    /**
     * 重新修改界面回调
     */
    @Override
    public  void setUiCallback(final SpeedTestOpenApi.UICallback newUiCallBack) {
        uiCallback = newUiCallBack;
    }

    /**
     * 设置阻塞的时间
     *
     * @param sec
     */
    public void waitSeconds(final int sec) {
        if (areaCode == -1) {
            return;
        }
        int curTimeSec = 0;
        while (!stopRequested && curTimeSec < sec) {
            curTimeSec++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends an empty frame, starts a thread that counts waitTime - 2 seconds and then sets
     * stopRequested, and holds the caller for 2 s. With 8, the thread sleeps about 6 s and the
     * caller 2 s, roughly 8 s in total. With no area code it returns without sending or setting
     * stopRequested.
     */
    public synchronized void startCountdown(final int waitTime) {
        if (areaCode == -1) {
            return;
        }
        byte[] frame = PacketEncoder.encodeEmpty();
        cancelTimeoutTimer();
        sendBytes(frame);
        new Thread() {
            @Override
            public void run() {
                int i = 0;
                while (i < waitTime - 2) {
                    i++;
                    LogUtil.errorWithTraceMessage(TAG, "计时" + i + "s");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                stopRequested = true;
                LogUtil.errorWithTraceMessage(TAG, "计时时间到，可以断电");
            }
        }.start();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public  boolean powerOff(int mode) throws IOException {

        stopRequested = false;
        boolean isrt = false;
        cancelTimeoutTimer();
        // While a powerOn thread is running, polls every 500 ms until it sets STATE_ON. Nothing
        // else in this class leaves STATE_IDLE.
        if (state == STATE_IDLE) {
            while (state == STATE_IDLE && powerOnPending) {
                try {
                    Thread.sleep(500);
                    LogUtil.errorWithTraceMessage(TAG,"等待硬件初始化完成");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (state == STATE_ON) {
            startCountdown(8);

            client.close();
            cancelTimeoutTimer();
            if (mode != 1) {
                NetworkConfigManager.waitForReady();
            }
            if (protocol != null) {
                // Waits for the countdown thread started above before protocol.connect(), which
                // the log marks as cutting power to the module.
                waitSeconds(8);
                LogUtil.verboseWithTraceMessage(TAG, "给测速模块断电");
                protocol.connect();
                // After these fields are nulled, NotifyForwarder finds a null connection and
                // forwards nothing.
                notifyListener=null;
                client=null;
                connection=null;
                ProtocolDispatcher.activeHandler = null;
                LogUtil.errorWithTraceMessage(TAG, "倒计时到时，断电");
            }
            state = STATE_IDLE;
            // Uses the callback that powerOn stored.
            uiCallback.powerOffReport();
            isrt = true;
        }
        DeviceSession.getInstance().stopGather();
        return isrt;
    }

    public static int getIdleState() {
        return STATE_IDLE;
    }

    /*
     * 上电前初始化
     */
    @Override
    public boolean powerOn(final SpeedTestOpenApi.UICallback uiCallback) {
        BananaSpeedTestManager.uiCallback = uiCallback;
        powerOnPending = true;
        new Thread() {
            @Override
            public void run() {
                setProtocol(BananaSpeedTestManager.this, DeviceController.getInstance());
                // Set to idle first, so a powerOff during startup polls until this thread
                // finishes.
                state = getIdleState();
                LogUtil.verboseWithTraceMessage(TAG, "给测速模块加电");
                DeviceSession.getInstance().startGather();
                // unlock and then disable on the DeviceController, followed by a 2 s pause before
                // the network card is configured.
                getProtocol(BananaSpeedTestManager.this).unlock();
                getProtocol(BananaSpeedTestManager.this).disable();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                try {
                    // API 21 and above gets a gateway and a DNS server; older versions get only
                    // the address and mask.
                    if (Build.VERSION.SDK_INT >= 21) {
                        NetworkConfigManager.setStaticIp("eth0", DEVICE_IP, NETMASK, "192.168.2.1", "114.114.114.114");
                    } else if (Build.VERSION.SDK_INT < 21) {
                        NetworkConfigManager.setStaticIp("eth0", DEVICE_IP, NETMASK, null, null);
                    }
                } catch (NetCardException ex) {
                    ex.printStackTrace();
                }

                // 网卡仍未取得 IP 时再设置一次
                if (TextUtils.isEmpty(StNetMnger.getNCardProp().getIP()) && !Thread.interrupted()) {
                    try {
                        if (Build.VERSION.SDK_INT >= 21) {
                            NetworkConfigManager.setStaticIp("eth0", DEVICE_IP, NETMASK, "192.168.2.1", "114.114.114.114");
                        } else if (Build.VERSION.SDK_INT < 21) {
                            NetworkConfigManager.setStaticIp("eth0", DEVICE_IP, NETMASK, null, null);
                        }
                    } catch (NetCardException ex) {
                        ex.printStackTrace();
                    }
                }
                LogUtil.verboseWithTraceMessage(TAG, "通道打开");
                // Set before powerOnPending is cleared. In the other order, a polling powerOff
                // could leave its loop still seeing STATE_IDLE and skip teardown.
                state = STATE_ON;
                powerOnPending = false;
                getClient(BananaSpeedTestManager.this).handleEvent(null);
                LogUtil.verboseWithTraceMessage(TAG, "界面回调赋值，界面可接收数据");
                // Restarts the elapsed-time base, so the 90 s watchdog counts from the end of
                // power-on.
                setLastActivityMillis(setStartTimeMillis(System.currentTimeMillis()));
                startTimeoutTimer(connectTimeout,169);
            }
        }.start();
        return false;

    }

    public static TcpSocketServer getClient(BananaSpeedTestManager thiz) {
        return thiz.client;
    }

    public static BananaSpeedTestManager getInstance() {
        return instance;
    }

    public static NotifyChannel getConnection(BananaSpeedTestManager thiz) {
        return thiz.connection;
    }

    public static long getLastActivityMillis() {
        return lastActivityMillis;
    }

    public static long getElapsedMillis() {
        return elapsedMillis;
    }

    public static long setElapsedMillis(long elapsedMillis) {
        BananaSpeedTestManager.elapsedMillis = elapsedMillis;
        return elapsedMillis;
    }

    /**
     * 处理接收用的 ReportHandler
     */
    public class ReportHandler extends ResultListener {

        @Override
        public void onEvent(int CMD, int stateCode, int errorCode, Object data) {
            byte cmd = (byte) CMD;
            switch (cmd) {
                case 14: {
                    // Events 14 and -63 are answered by sending data; they leave the watchdog
                    // running.
                    triggerMeidRequest(BananaSpeedTestManager.this);
                }
                break;
                case -63: {
                    triggerTimeRequest(BananaSpeedTestManager.this);
                }
                break;
                case 0: {
                    getUiCallback().ReportTest(0,"发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！");
                    LogUtil.errorWithTraceMessage(TAG, "告诉界面升级");
                    cancelTimeoutTimer();
                }
                break;
                case 5: {
                    cancelTimeoutTimer();
                    getUiCallback().ReportTest(5, "json格式异常");
                }
                break;
                case 46: {//升级状态
                    cancelTimeoutTimer();
                    String msg;
                    // Maps the stateCode to a message and reports it under code 17. Codes above 5
                    // or below 0 get the fallback message.
                    switch( stateCode){//升级状态的code
                        case 0:
                            msg="无须升级";
                        break;
                        case 1:
                            msg="升级成功";
                            break;
                        case 2:
                            msg="连不上服务器";
                            break;
                        case 3:
                            msg="服务器无响应";
                            break;
                        case 4:
                            msg="下载文件异常";
                            break;
                        case 5:
                            msg="服务端响应异常";
                            break;
                        default:
                            msg="未知异常";
                    }
                    getUiCallback().ReportTest(17, msg);
                }
                break;
                case -87: {//模块property
                    cancelTimeoutTimer();
                    if (getUiCallback() != null) {
                        // Stored only when a callback exists. A non -1 value is what lets
                        // waitSeconds and startCountdown run.
                        areaCode = stateCode;
                        getUiCallback().speedModulePropertyReport((SpeedModuleInfo.ModuleProperty) data);
                        LogUtil.verboseWithTraceMessage(TAG, "收到区域号：" + areaCode);
                    }
                }
                break;
                case 12: {
                    SpeedTestResultBean mSpeedTestResultBean=(SpeedTestResultBean)data;
                    SpeedTestOpenApi.SpeedTestResult mData= mSpeedTestResultBean.toOpenApiResult(mSpeedTestResultBean);
                    getUiCallback().speedTestResultReport(stateCode,mData);
                    LogUtil.errorWithTraceMessage(TAG, "准备发到界面的数据--》" + JsonMapper.toJson(data));
                    // A stateCode of 0 leaves the watchdog running, so later silence still times
                    // out; any other code stops it.
                    if (stateCode != 0) {
                        cancelTimeoutTimer();
                    }
                }
                break;
                case -88: {
                    if (getUiCallback() != null) {
                        SpeedTestResultBean temp=(SpeedTestResultBean)data;
                        getUiCallback().speedTestResultReport(168, temp.toOpenApiResult(temp));
                        cancelTimeoutTimer();
                    }

                }
                break;
                case 62:{
                    cancelTimeoutTimer();
                    // Reports stateCode as a hex byte, then "-", then errorCode.
                    getUiCallback().ReportTest(227, ByteUtils.toHexString((byte) stateCode) + "-" + errorCode);
                    Log.e(TAG,"收到json错误");
                }break;
                case -90: {
                    cancelTimeoutTimer();
                    // stateCode 1 reports 114 with no text. Other codes report 115, with the text
                    // chosen for 0x11, 0x12 and 0x13 and a generic text for the rest.
                    if (stateCode == 1) {
                        getUiCallback().ReportTest(114, null);
                    } else {
                        String info="网络配置失败";
                        if (stateCode==0X13){
                            info= "参数配置有误";
                        }else if (stateCode==0X11){
                            info= "用户名密码错误";
                        }else if (stateCode==0X12){
                            info= "网络不通";
                        }
                        getUiCallback().ReportTest(115,info);
                    }
                }
                break;
                case -91: {
                    cancelTimeoutTimer();
                    // data must be a String here, or the cast throws.
                    getUiCallback().ReportTest(116, (String) data);
                }
                break;
                default:

            }
        }

    }

}
