/*
 * Drives a speed-test box over one TCP connection. Public commands encode JSON or fixed frames,
 * send them through the singleton's client and arm a one-second watchdog timer, which reports 225
 * "timeout" once the last send is too old. Incoming notifications pass from NotifyDispatcher to
 * the singleton's protocol object and then to ProtocolEventHandler. That handler cancels the
 * newest watchdog and reports to the network callback or the UI callback. Most state is static and
 * shared: the timer stack, the send and activity stamps, the callbacks and the instance.
 * recreateInstance must run before any command, because sends go through instance.connection. A
 * module-property event starts the heartbeat sender and the link checker.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import android.os.Handler;
import android.util.Log;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestManager2 extends BaseSpeedTestManager {
    //服务端口
    public static int serverPort = 15566;
    public static String defaultIpAddress = "192.168.2.2";
    public static final String defaultNetmask = "255.255.255.0";
    //协议类
    public NotifyChannel protocol = null;
    /**
     * Stack of watchdog timers. scheduleTimeout pushes onto it, cancelTimers pops from the end,
     * and a timer that fires removes itself. It is static and replaced by every constructor call.
     */
    public static ArrayList<Timer> timerList;
    /**
     * Timer that sends heartbeats. SchedulerThread creates it, and releaseResources cancels it and
     * sets it to null.
     */
    public static Timer timeoutTimer;
    public static TimerTask timeoutTask;
    /**
     * Stamped by sendBytes after every command. The watchdog measures its timeout from this value.
     */
    public static long lastSendTime;
    public static int defaultChannel = 1;
    public static int channelMode;
    public static int activeChannel;
    public static String logTag = "M2pBoxSpeedTestManager";
    /**
     * Set equal to lastSendTime on each send and each incoming event. The next watchdog tick then
     * moves it to the current time.
     */
    public static long lastActivityTime;
    public static long idleElapsed;
    /**
     * Watchdog limit in milliseconds: 3 * 60 * 1000 = 180000, or three minutes.
     */
    public static int connectTimeout = 3 * 60 * 1000;
    /**
     * Stamped on every incoming event and compared by HeartbeatThread with heartbeatInterval. It
     * starts at 0, but the threads are started only from the -87 event handler, after onEvent has
     * already stamped it.
     */
    public static long lastHeartbeatTime;
    /**
     * When this is non-null, replies to network-setting commands go here instead of to uiCallback.
     * Commands that are not network-setting commands clear it first.
     */
    public static SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultCallback;
    public static int regionCode = -1;
    public static int maxElapsedTime = 10000;
    /**
     * Singleton used by most instance methods instead of this. A manager built with new but never
     * assigned here still sends through the singleton's connection.
     */
    public static SpeedTestManager2 instance;
    public static SpeedTestOpenApi.UICallback uiCallback;
    public HeartbeatThread heartbeatThread;
    public SchedulerThread schedulerThread;
    /**
     * Volatile because HeartbeatThread polls it while other threads set it in startThreads and
     * clear it in releaseResources.
     */
    public volatile boolean running = false;
    public boolean isReady = false;
    public boolean isStopping = false;
    /**
     * If more than 10000 ms pass without an incoming event, HeartbeatThread drops the link and
     * reconnects.
     */
    public long heartbeatInterval = 10 * 1000;
    public NotifyDispatcher notifyListener;
    public TcpSocketClient connection;
    public Handler handler;
    public ProtocolEventHandler eventHandler;

    /**
     * Wires the notification path in order: dispatcher, then the TCP client that reports to it,
     * then the event handler and the protocol that feeds it. The constructor does not set
     * instance; recreateInstance does.
     */
    public SpeedTestManager2() {
        timerList = new ArrayList<Timer>();
        notifyListener = new NotifyDispatcher();
        connection = new TcpSocketClient(notifyListener, defaultIpAddress, serverPort);
        Log.i(logTag, "mIConnection == " + connection);
        Log.i(logTag, "TCP服务起");
        // The no-argument Handler binds to the calling thread's Looper. The constructor therefore
        // has to run on a Looper thread, or it throws. HeartbeatThread later posts reconnects to
        // that thread.
        handler = new Handler();
        eventHandler = new ProtocolEventHandler();
        protocol = new ProtocolDispatcher(eventHandler);
    }

    /**
     * Stores the task and returns it, so SchedulerThread can read it back through getTimeoutTask.
     */
    public static TimerTask setTimeoutTask(TimerTask Task) {
        return timeoutTask = Task;
    }

    public static void sendHeartbeat(SpeedTestManager2 speedTestManager) {
        speedTestManager.sendHeartbeatPacket();
    }

    public static NotifyChannel getProtocol(SpeedTestManager2 manager2) {
        return manager2.protocol;
    }

    public static long getLastSendTime() {
        return lastSendTime;
    }

    public static long getLastHeartbeatTime() {
        return lastHeartbeatTime;
    }

    public static long setLastHeartbeatTime(long time) {
        return lastHeartbeatTime = time;
    }

    public static long getLastActivityTime() {
        return lastActivityTime;
    }

    public static long setLastActivityTime(long time) {
        return lastActivityTime = time;
    }

    public static long setLastSendTime(long time) {
        return SpeedTestManager2.lastSendTime = time;
    }

    public static int getChannelMode() {
        return channelMode;
    }

    public static long getIdleElapsed() {
        return idleElapsed;
    }

    public static long setIdleElapsed(long time) {
        return SpeedTestManager2.idleElapsed = time;
    }

    public static TcpSocketClient getConnection(SpeedTestManager2 speedTestManager) {
        return speedTestManager.connection;
    }

    public static void requestCurrentTime(SpeedTestManager2 speedTestManager) {
        speedTestManager.sendCurrentTime();
    }

    public static SuperModuleNetSetOpenApi.NetResultInfoUiCallback getNetResultCallback() {
        return netResultCallback;
    }

    /**
     * 关闭定时器
     */
    public static synchronized void cancelTimers(int timers) {
        // Timers are cancelled newest first; callers pass 1 for the latest watchdog or the full size
        // to clear all. Reply handlers and destroy call this from different threads, so it stops
        // when the list is empty.
        if (timerList.size() > 0) {
            Log.v(logTag, "计时器关闭");
            // The loop and the scheduleTimeout push both hold the class lock, so pops and pushes
            // never interleave.
            for (int i = 0; i < timers && timerList.size() > 0; i++) {
                // cancel stops any further ticks, and purge drops the cancelled task from that
                // timer's queue.
                timerList.get(timerList.size() - 1).cancel();
                timerList.get(timerList.size() - 1).purge();
                timerList.remove(timerList.size() - 1);
            }
        }
    }

    public static SpeedTestManager2 getInstance() {
        return instance;
    }

    public static Timer getTimeoutTimer() {
        return timeoutTimer;
    }

    public static Timer setTimeoutTimer(Timer timeoutTimer) {
        SpeedTestManager2.timeoutTimer = timeoutTimer;
        return timeoutTimer;
    }

    public static TimerTask getTimeoutTask() {
        return timeoutTask;
    }

    public static SpeedTestOpenApi.UICallback getUiCallback() {
        return uiCallback;
    }

    public static BaseSpeedTestManager recreateInstance() {
        Log.i(logTag, "sMM2PBoxSpeedTestManager == " + instance);
        if (instance != null) {
            instance.releaseResources();
            // Cancels every old watchdog before the constructor replaces timerList. Otherwise
            // those timers would keep running with no reference left to stop them.
            cancelTimers(timerList.size());
            instance = null;
        }
        // The previous instance's threads, timers and connection are released above.
        instance = new SpeedTestManager2();
        Log.e("", "重新生成BananaM2plusSpeedTestManager");
        return instance;
    }

    /**
     * Tears down in this order: heartbeat timer, checker thread, scheduler thread, connection. It
     * reaches the threads through instance, so instance must be non-null when this is called.
     */
    public void releaseResources() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
            // HeartbeatThread polls this flag. It is cleared only in this branch, when a heartbeat
            // timer exists.
            running = false;
        }
        if (instance.heartbeatThread != null) {
            instance.heartbeatThread.interrupt();
            heartbeatThread.isAlive();
            instance.heartbeatThread = null;
        }
        if (instance.schedulerThread != null) {
            instance.schedulerThread.interrupt();
            schedulerThread.isAlive();
            instance.schedulerThread = null;
        }
        // Closes the singleton's TCP link. NotifyDispatcher and the event handler keep their
        // references and can serve a later connect2.
        instance.connection.disconnect();
        System.gc();
    }

    /**
     * The null check means repeated -87 events start at most one pair of threads. releaseResources
     * sets them back to null, which allows a restart. running is set before the checker starts
     * because the checker's loop tests it first.
     */
    public void startThreads() {
        if (instance.schedulerThread == null) {
            instance.schedulerThread = new SchedulerThread();
            instance.heartbeatThread = new HeartbeatThread();
            running = true;
            instance.heartbeatThread.start();
            instance.schedulerThread.start();
        }
    }

    @Override
    public boolean destroy(SuperModuleConst.ProcessEnum destoryType) {
        // 销毁资源
        netResultCallback = null;
        releaseResources();
        cancelTimers(timerList.size());
        Log.e(logTag, "mBananaM2plusSpeedTestManager销毁了");
        instance = null;
        BaseSpeedTestManager.instance = null;
        Log.i(logTag, "sMM2PBoxSpeedTestManager == " + instance);
        return true;
    }

    @Override
    public boolean powerOff(int DelayedSec) {
        netResultCallback = null;
        boolean success = false;
        try {
            byte[] rebootCommand = PacketEncoder.encodeEmpty();
            instance.connection.send(rebootCommand);
            success = true;
        } catch (Exception e) {
            success = false;
        }
        return success;

    }

    @Override
    public void getRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback Callback) {
        netResultCallback = Callback;
        byte[] sendArray = BarCodeCommands.GetRemoteApConnectState.build(new byte[]{0x00});
        sendBytes(sendArray);
        LogUtil.infoWithTraceMessage(logTag, "当前命令字--->" + sendArray[7]);
        scheduleTimeout(connectTimeout, 0xA6);
    }

    @Override
    public void connectServer() {
        LogUtil.debugWithTraceMessage(logTag, "连接服务端");
        instance.connection.connect2();
    }


    @Override
    public boolean powerOn(SpeedTestOpenApi.UICallback uiCallback) {
        this.uiCallback = uiCallback;
        Thread thread = new Thread() {
            @Override
            public void run() {
                activeChannel = getChannelMode();
                Log.i(logTag, "通道打开");
                activeChannel = defaultChannel;
                getConnection(instance).handleEvent(null);
                Log.i(logTag, "界面回调赋值，界面可接收数据");
                // Equal stamps make the watchdog's first tick move lastActivityTime to the current
                // time, so idleElapsed counts from this moment.
                lastSendTime = lastActivityTime = System.currentTimeMillis();
                scheduleTimeout(connectTimeout, 169);
            }
        };
        thread.start();
        return false;
    }

    @Override
    public void scanRemoteAp(SuperModuleNetSetOpenApi.NetResultInfoUiCallback Callback) {
        netResultCallback = Callback;
        byte[] sendArray = BarCodeCommands.ScanRemoteAp.build(new byte[]{0x00});
        sendBytes(sendArray);
        LogUtil.infoWithTraceMessage(logTag, "当前命令字--->" + sendArray[7]);
        scheduleTimeout(connectTimeout, 0xA6);
    }

    @Override
    public void setUiCallback(SpeedTestOpenApi.UICallback Callback) {
        this.uiCallback = Callback;
    }

    @Override
    public boolean setNetworkConfig(SpeedTestOpenApi.Netconfigurate config) throws Exception {
        netResultCallback = null;
        JSONObject param = new JSONObject();
        boolean request = false;
        if (config instanceof DhcpConfig) {
            param.put("networkMode", "0xC2");
        } else if (config instanceof PppoeConfig) {
            param.put("networkMode", "0xC3");
            param.put("pppoeName", ((PppoeConfig) config).username);
            param.put("pppoePassword", ((PppoeConfig) config).password);
        } else if (config instanceof StaticIpConfig) {
            param.put("networkMode", "0xC1");
            param.put("staticIp", ((StaticIpConfig) config).ip);
            param.put("staticMask", ((StaticIpConfig) config).mask);
            param.put("staticGateway", ((StaticIpConfig) config).gateway);
            param.put("staticDns", ((StaticIpConfig) config).dns);
        } else if (config instanceof ApConfig) {
            param.put("networkMode", "0xC4");
            param.put("apEssid", ((ApConfig) config).getEssid());
            param.put("apPassword", ((ApConfig) config).getPassword());
            param.put("apSecurityPolicy", ((ApConfig) config).getSecurityPolicy());
            param.put("apFrequency", ((ApConfig) config).getFrequency());
            param.put("apMac", ((ApConfig) config).getMac());
            param.put("apChannel", ((ApConfig) config).getChannel());
        }
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("param", param);
        request = sendBytes(PacketEncoder.encodeConfig(jsonobject.toString()));
        scheduleTimeout(connectTimeout, 0xA6);
        return request;
    }

    @Override
    public boolean configureNetworkWithCallback(SuperModuleNetSetOpenApi.BaseNetconfigurate config,
            SuperModuleNetSetOpenApi.NetResultInfoUiCallback Callback) {
        netResultCallback = Callback;
        JSONObject param = new JSONObject();
        boolean Send = false;

        try {
            if (config instanceof DhcpConfig) {
                param.put("networkMode", "0xC2");
                Send = true;
            } else if (config instanceof PppoeConfig) {
                param.put("networkMode", "0xC3");
                param.put("pppoeName", ((PppoeConfig) config).username);
                param.put("pppoePassword", ((PppoeConfig) config).password);
                Send = true;
            } else if (config instanceof StaticIpConfig) {
                param.put("networkMode", "0xC1");
                param.put("staticIp", ((StaticIpConfig) config).ip);
                param.put("staticMask", ((StaticIpConfig) config).mask);
                param.put("staticGateway", ((StaticIpConfig) config).gateway);
                param.put("staticDns", ((StaticIpConfig) config).dns);
                Send = true;
            } else if (config instanceof ApConfig) {
                param.put("networkMode", "0xC4");
                param.put("apEssid", ((ApConfig) config).getEssid());
                param.put("apPassword", ((ApConfig) config).getPassword());
                param.put("apSecurityPolicy", ((ApConfig) config).getSecurityPolicy());
                param.put("apFrequency", ((ApConfig) config).getFrequency());
                param.put("apMac", ((ApConfig) config).getMac());
                param.put("apChannel", ((ApConfig) config).getChannel());
            }
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("param", param);
            Send = sendBytes(PacketEncoder.encodeConfig(jsonobject.toString()));
            scheduleTimeout(connectTimeout, 0xA6);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Send;
    }

    @Override
    public void setTime(int DelayedSec) {
        try {
            byte[] sendTime;
            JSONObject jsonobject = new JSONObject();
            JSONObject param = new JSONObject();
            param.put("time", DelayedSec);
            jsonobject.put("param", param);
            sendTime = PacketEncoder.encodeString(jsonobject.toString());
            if (sendTime != null && sendTime.length > 0) {
                sendBytes(sendTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean config) {
        netResultCallback = null;
        cancelTimers(1);
        JSONObject jsonobject = new JSONObject();
        JSONObject param = new JSONObject();
        boolean request = false;


        try {
            try {
                // Uses speedTestOrder as the param object when it parses as JSON, so {"a":1} gives
                // {"param":{"a":1}}. Otherwise param stays empty and the raw text is stored under
                // "zjparam", so abc gives {"param":{"zjparam":"abc"}}.
                param = new JSONObject(config.speedTestOrder);
            } catch (JSONException e) {
                e.printStackTrace();
                param.put("zjparam", config.speedTestOrder);
            }
            jsonobject.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request = sendBytes(PacketEncoder.encodeStatus(jsonobject.toString()));
        scheduleTimeout(connectTimeout, 12);
        return request;
    }

    @Override
    public boolean stopTest() {
        netResultCallback = null;
        boolean send = false;
        byte[] sendArray = PacketEncoder.encodeHeartbeat();
        send = instance.connection.send(sendArray);
        return send;
    }

    @Override
    public void onConnected() {
        super.onConnected();
    }

    @Override
    public void reportMeid(String meid) {
        netResultCallback = null;
        cancelTimers(1);
        JSONObject jsonobject = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            param.put("meid", meid);
            jsonobject.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendBytes(PacketEncoder.encodeFrame(jsonobject.toString()));
        scheduleTimeout(connectTimeout, 12);
    }

    /**
     * Each call starts its own java.util.Timer thread. The timer ticks immediately and then every
     * 1000 ms until it fires or cancelTimers stops it.
     */
    public static synchronized void scheduleTimeout(final int time, final int result) {
        final Timer timer = new Timer();
        timerList.add(timer);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.v(logTag, "计时器计时");
                // When a send or an event has just made the two stamps equal, this tick moves
                // activity to the current time. For example, a send at 1000 followed by a tick at
                // 4000 gives idleElapsed 3000.
                if (getLastActivityTime() == getLastSendTime()) {
                    setLastActivityTime(System.currentTimeMillis());
                }
                setIdleElapsed(getLastActivityTime() - getLastSendTime());
                // Fires once the last send is more than time ms old. With connectTimeout 180000,
                // the first tick past three minutes after a send reports 225 and cancels this
                // timer.
                if ((getIdleElapsed() >= time) || (System.currentTimeMillis() - getLastSendTime()) > time) {
                    // Removes the timer under the same class lock that cancelTimers uses, so the
                    // timer does not vanish partway through a pop.
                    synchronized (SpeedTestManager2.class) {
                        timer.cancel();
                        timerList.remove(timer);
                    }
                    getUiCallback().ReportTest(225, "timeout");
                }
            }
        }, 0, 1000);
    }

    /**
     * Formats local time as a 14-digit yyyyMMddHHmmss string and sends it without a watchdog. It
     * is triggered by event -63.
     */
    private void sendCurrentTime() {
        JSONObject param = new JSONObject();
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date nowDate = new Date();
        String time = simpledateformat.format(nowDate);
        JSONObject jsonobject = new JSONObject();
        try {
            param.put("time", time);
            jsonobject.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendBytes(PacketEncoder.encodeString(jsonobject.toString()));
    }

    /**
     * Sends directly on the connection, so heartbeats never touch the watchdog stamps. Exceptions
     * are caught because an exception escaping a TimerTask would end the heartbeat timer's thread.
     */
    private void sendHeartbeatPacket() {
        try {
            byte[] sendArray = BarCodeCommands.HeardBeat.build();
            instance.connection.send(sendArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both stamps are set equal after the send, whether or not it succeeded. The watchdog's
     * equality check relies on this.
     */
    private boolean sendBytes(byte[] sendArray) {
        boolean send = instance.connection.send(sendArray);
        lastActivityTime = lastSendTime = System.currentTimeMillis();
        return send;
    }

    /**
     * Static, so it does not depend on the instance that created it. Every call forwards to
     * whichever singleton is current at that moment.
     */
    public static class NotifyDispatcher implements IHandlerLikeNotify {
        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {
            // A disconnect notice is handled here without the protocol: report 115 with a null
            // result, then ReportTest 180.
            if (what == 180) {
                getUiCallback().speedTestResultReport(115, null);
                getUiCallback().ReportTest(what, "与测速盒子断开连接");
                return;
            }

            if (getInstance() != null) {
                Log.e(logTag, "mBananaM2plusSpeedTestManager不为空");
                if (getProtocol(getInstance()) != null) {
                    Log.e(logTag, "sMM2PBoxSpeedTestManager.mIProtocol不是空的");
                } else {
                    Log.e(logTag, "sMM2PBoxSpeedTestManager.mIProtocol是空的");
                }
                getProtocol(getInstance()).onNotify(what, arg1, arg2, obj);
            } else {
                Log.e(logTag, "mBananaM2plusSpeedTestManager是空的");
            }
        }
    }

    /**
     * Each event first sets activity equal to the last send, so the next watchdog tick recomputes
     * idleElapsed from now, and stamps the heartbeat time that HeartbeatThread checks.
     */
    public class ProtocolEventHandler extends ResultListener {
        @Override
        public void onEvent(int event, int arg1, int arg2, Object obj) {
            Log.e(logTag, "arg1 == " + arg1 + "arg2 == " + arg2);
            setLastActivityTime(getLastSendTime());
            setLastHeartbeatTime(System.currentTimeMillis());
            SpeedTestOpenApi.SpeedTestResult rst;
            SpeedTestResultBean ber;
            // The byte cast wraps values: 166 (0xA6) becomes -90, 168 becomes -88, 169 becomes
            // -87, 177 becomes -79, 225 becomes -31, and 268 becomes 12.
            switch ((byte) event) {
                // Network-setting reply. arg1 1 means success, 0x11, 0x12 and 0x13 map to specific
                // failure texts, and any other value maps to a generic failure. The result goes to
                // netResultCallback if set, otherwise to uiCallback.
                case -90: {
                    cancelTimers(1);
                    if (getNetResultCallback() != null) {
                        if (arg1 == 0x01) {
                            getNetResultCallback().reportState(SuperModuleConst.Report_NetSet_Result_Success, null);
                        } else if (arg1 == 0x13) {
                            getNetResultCallback().reportState(SuperModuleConst.Report_NetSet_Result_Fail, "参数配置有误");
                        } else if (arg1 == 0x11) {
                            getNetResultCallback().reportState(SuperModuleConst.Report_NetSet_Result_Fail, "用户名密码错误");
                        } else if (arg1 == 0x12) {
                            getNetResultCallback().reportState(SuperModuleConst.Report_NetSet_Result_Fail, "网络不通");
                        } else {
                            getNetResultCallback().reportState(SuperModuleConst.Report_NetSet_Result_Fail, "网络配置失败");
                        }
                    } else {
                        if (arg1 == 0x01) {
                            getUiCallback().ReportTest(SuperModuleConst.Report_NetSet_Result_Success, null);
                        } else if (arg1 == 0x13) {
                            getUiCallback().ReportTest(SuperModuleConst.Report_NetSet_Result_Fail, "参数配置有误");
                        } else if (arg1 == 0x11) {
                            getUiCallback().ReportTest(SuperModuleConst.Report_NetSet_Result_Fail, "用户名密码错误");
                        } else if (arg1 == 0x12) {
                            getUiCallback().ReportTest(SuperModuleConst.Report_NetSet_Result_Fail, "网络不通");
                        } else {
                            getUiCallback().ReportTest(SuperModuleConst.Report_NetSet_Result_Fail, "网络配置失败");
                        }
                    }
                    break;
                }

                case 12: {
                    ber = (SpeedTestResultBean) obj;
                    rst = ber.toOpenApiResult(ber);
                    // Only a nonzero arg1 stops the newest watchdog; a zero report leaves it
                    // running. It stops before the report, so a command sent from the report keeps
                    // its own watchdog.
                    if (arg1 != 0) {
                        cancelTimers(1);
                    }
                    getUiCallback().speedTestResultReport(arg1, rst);
                    break;
                }
                // Stores arg1 as regionCode and reports the result with code 168, but only if a UI
                // callback exists.
                case -88: {
                    cancelTimers(1);
                    if (getUiCallback() != null) {
                        regionCode = arg1;
                        ber = ((SpeedTestResultBean) obj);
                        rst = ber.toOpenApiResult(ber);
                        getUiCallback().speedTestResultReport(168, rst);
                        LogUtil.verboseWithTraceMessage(logTag, "收到区域号：" + regionCode);
                    }
                    break;
                }

                // The box asked for the time, so the current time is sent back.
                case -63: {
                    requestCurrentTime(SpeedTestManager2.this);
                    break;
                }
                // Expects netResultCallback to have been set by scanRemoteAp, since it is read
                // here without a null check.
                case -79: {
                    cancelTimers(1);
                    getNetResultCallback().reportState(177, (String) obj);
                    LogUtil.verboseWithTraceMessage(logTag, "收到的wifi :-------->" + (String) obj);
                    break;
                }

                // arg1 1 reports "ApConnected"; any other value reports "ApDisConnected".
                case -77: {
                    String connection = null;

                    LogUtil.verboseWithTraceMessage(logTag, "收到AP的状态为" + arg1);
                    if (arg1 == 1) {
                        connection = "ApConnected";
                    } else {
                        connection = "ApDisConnected";
                    }
                    cancelTimers(1);
                    getNetResultCallback().reportState(SuperModuleConst.Report_Ap_Connect_State, connection);
                    break;
                }
                // Does not cancel a watchdog. The timeout text goes to netResultCallback if set,
                // otherwise to uiCallback.
                case -31: {
                    if (getNetResultCallback() != null) {
                        getNetResultCallback().reportState(225, "模块超时未响应");
                    } else {
                        getUiCallback().ReportTest(225, "模块超时未响应");
                    }
                    break;
                }

                case -87: {
                    cancelTimers(1);
                    if (getUiCallback() != null) {
                        regionCode = arg1;
                        getUiCallback().speedModulePropertyReport((SpeedModuleInfo.ModuleProperty) obj);
                        LogUtil.verboseWithTraceMessage(logTag, "收到区域号：" + regionCode);
                    }
                    try {
                        // Blocks the calling thread for 600 ms before the heartbeat threads start.
                        Thread.sleep(600);
                    } catch (InterruptedException e) {
                        // The parser is being stopped (disconnect or destroy): no heartbeat threads.
                        break;
                    }
                    SpeedTestManager2.this.startThreads();

                    break;
                }
                // Asks the UI to prompt for an upgrade, then drops the newest watchdog.
                case 0: {
                    getUiCallback().ReportTest(0, "发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！");
                    Log.e(logTag, "告诉界面升级");
                    cancelTimers(1);
                    break;
                }

                // Upgrade result: arg1 values 0 to 5 map to fixed texts, and anything else maps to
                // an unknown-error text. All of them are reported with code 17.
                case 46: {
                    cancelTimers(1);
                    String upgradeChannelMessage = "";
                    switch (arg1) {
                        case 1:
                            upgradeChannelMessage = "升级成功";
                            break;
                        case 0:
                            upgradeChannelMessage = "无须升级";
                            break;
                        case 2:
                            upgradeChannelMessage = "连不上服务器";
                            break;
                        case 3:
                            upgradeChannelMessage = "服务器无响应";
                            break;
                        case 4:
                            upgradeChannelMessage = "下载文件异常";
                            break;
                        case 5:
                            upgradeChannelMessage = "服务端响应异常";
                            break;
                        default:
                            upgradeChannelMessage = "未知异常";
                            break;
                    }
                    getUiCallback().ReportTest(17, upgradeChannelMessage);
                    break;
                }

                // Reports code 227 with both arguments joined by a dash, so 3 and 7 give "3-7".
                case 62: {
                    cancelTimers(1);
                    getUiCallback().ReportTest(227, arg1 + "-" + arg2);
                    break;
                }

                case 43: {
                    cancelTimers(1);
                    getUiCallback().ReportTest(43, "" + arg1);
                    break;
                }

                // Unknown events are ignored, but the stamps above have still been refreshed.
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Only creates the heartbeat timer and returns. The timer has its own thread and sends every
     * 7000 ms starting now, so interrupting this thread later has no effect; cancelling
     * timeoutTimer is what stops the heartbeats.
     */
    public class SchedulerThread extends Thread {
        @Override
        public void run() {
            setTimeoutTimer(new Timer());
            setTimeoutTask(new TimerTask() {
                @Override
                public void run() {
                    sendHeartbeat(SpeedTestManager2.this);
                }
            });
            getTimeoutTimer().schedule(getTimeoutTask(), 0, 7000);
        }
    }

    /**
     * Link checker: loops while running is true and the thread is not interrupted, and reconnects
     * when too much time passes without an incoming event.
     */
    public class HeartbeatThread extends Thread {
        @Override
        public void run() {
            while (running) {
                if (!isInterrupted()) {
                    try {
                        long currentTime = System.currentTimeMillis();
                        long heartbeatCheck = currentTime - getLastHeartbeatTime();
                        // For example, with the last event at 0, the first check after 10000 ms,
                        // such as at 10001, takes this branch.
                        if (heartbeatCheck > heartbeatInterval) {
                            TcpSocketClient client = getConnection(getInstance());
                            if (client != null) {
                                client.disconnect();
                                // The reconnect runs later on the handler's Looper thread, not
                                // here, and looks up the singleton again at that point.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getConnection(getInstance()).connect2();
                                    }
                                });
                                // Interrupts this thread through instance.heartbeatThread, so the
                                // next pass takes the else branch and leaves the loop.
                                releaseResources();
                            } else {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.i(logTag, "出现异常，跳出循环->" + e.getMessage());
                        // Any exception ends the checker after reporting 225 and dropping the
                        // newest watchdog.
                        getUiCallback().ReportTest(225, "Ap disconnect");
                        cancelTimers(1);
                        e.printStackTrace();
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    }
}
