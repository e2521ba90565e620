/*
 * Manages the TCP link between this device and the box through a lazily built singleton. open
 * binds the UI callback and runs configureNetwork, which sets a static address on the wired
 * interface on its own thread, marks the state ready and starts the 135 timer. Incoming
 * notifications go from NotifyForwarder either to the response parser or straight to
 * WifiEventHandlerImpl, which updates connected, reports to the static callback and cancels the
 * timer. scanAps and configureAp send a frame only while connected and then start a timer; close
 * tears the link down and clears the singleton.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.openapi.Wifi6BoxOperApi;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * <p>
 * 转接盒与PDA相关操作的统一管理。掌握转接盒连接状态的可用性，只有转接盒连接成功之后才能进行其他相关操作。
 * <p>
 * 采用单例模式，保证对象的唯一性。业务层通过调用getInstance小心获取相应转接盒的对象。
 */

public class WifiBoxPdaManager {
    //常量
    public static int port = 33888;
    /**
     * Timer bookkeeping in milliseconds, shared by sendBytes and the timer task; elapsed is
     * lastSentTime minus lastRecvTime.
     */
    public static long lastSentTime;
    public static long lastRecvTime;
    public static long elapsedTime;
    /**
     * Timeouts in milliseconds: scanAps and configureAp use connectTimeout, and configureNetwork
     * uses replyTimeout.
     */
    public static int connectTimeout = 30000;
    public static int replyTimeout = 30000;

    public static final String localIp = "192.168.2.2";
    public static final String netmask = "255.255.255.0";
    public static final String ethIface = "eth0";
    /**
     * State values. configureNetwork moves currentState to stateReady, and close waits on it and
     * then resets it.
     */
    public static int stateIdle = 0;
    public static int stateReady = 1;
    public static int currentState = stateIdle;
    /**
     * One flag serves every timer: cancelTimer stops whichever timer loop is running, and each
     * startTimer clears it.
     */
    public static boolean timerCancelled = false;
    public static String TAG = "WifiBox2PdaManager";


    /**
     * Single static callback. open, scanAps, configureAp and close each replace it, so every
     * report goes to the callback bound last.
     */
    public static Wifi6BoxOperApi.WifiBoxUiCallback callback;
    public static WifiBoxPdaManager instance = null;
    public NotifyForwarder notifyHandler = new NotifyForwarder();
    public NotifyChannel notifier = null;
    public WifiEventHandlerImpl parser;
    /**
     * Built during field initialisation, before the constructor body sets parser and notifier;
     * NotifyForwarder looks both up through the singleton when a notification arrives.
     */
    public TcpSocketServer2 client = new TcpSocketServer2(notifyHandler, port);
    /**
     * Set by the link events in WifiEventHandlerImpl; scanAps and configureAp send nothing while
     * it is false.
     */
    public boolean connected = false;//标记

    /**
     * Cached pool that runs the timer tasks.
     */
    public ExecutorService executor;





    /**
     * Returns stateIdle whatever currentState holds; configureNetwork uses it to reset the state
     * when it starts.
     */
    public static int getState() {
        return stateIdle;
    }

    public static TcpSocketServer2 getClient(WifiBoxPdaManager manager) {
        return manager.client;
    }

    public static WifiBoxPdaManager peekInstance() {
        return instance;
    }

    public static WifiEventHandlerImpl getParser(WifiBoxPdaManager manager) {
        return manager.parser;
    }

    public static NotifyChannel getNotifier(WifiBoxPdaManager manager) {
        return manager.notifier;
    }

    public static Wifi6BoxOperApi.WifiBoxUiCallback getCallback() {
        return callback;
    }

    /**
     * These static accessors take the manager explicitly, and the setters return the value they
     * assign.
     */
    public static boolean setConnected(WifiBoxPdaManager manager, boolean isConnected) {
        return manager.connected = isConnected;
    }

    public static long getLastSentTime() {
        return lastSentTime;
    }

    public static long setLastSentTime(long timeInMillis) {
        return lastSentTime = timeInMillis;
    }

    public static long getLastRecvTime() {
        return lastRecvTime;
    }

    public static long setLastRecvTime(long timeInMillis) {
        return lastRecvTime = timeInMillis;
    }

    public static long getElapsedTime() {
        return elapsedTime;
    }

    public static long setElapsedTime(long elapsedTime) {
        return WifiBoxPdaManager.elapsedTime = elapsedTime;
    }

    /**
     * Inner class, so the handler can reach its manager through WifiBoxPdaManager.this.
     */
    public class WifiEventHandlerImpl extends ResultListener {
        @Override
        public void onEvent(int eventid, int arg1, int arg2, Object obj) {
            // Casting to byte folds the event ids: 135 - 256 = -121 (link up), 136 gives -120
            // (link down), 166 gives -90 and 177 gives -79.
            switch ((byte) eventid) {
                // Link up: marks the manager connected, so a scanAps or configureAp made on the
                // report will send, reports 135, and ends the 135 timer started by configureNetwork.
                case -121:
                    setConnected(WifiBoxPdaManager.this, true);
                    getCallback().reportState(135, "wifi6转接盒与pda连接成功");
                    getCallback().initWifiBoxReport(135);
                    cancelTimer();
                    break;
                //连接WiFi指令回复
                case -90:
                    // Connect reply: arg1 of 1 reports success as 114, and each known error code
                    // reports 115 with its reason. The timer is cancelled only when a callback is
                    // bound.
                    if (getCallback() != null) {
                        if (arg1 == 1) {
                            getCallback().connectApReport(114, "ap连接成功");
                        } else if (arg1 == 0x13) {
                            getCallback().connectApReport(115, "参数配置有误");
                        } else if (arg1 == 0x11) {
                            getCallback().connectApReport(115, "用户名密码错误");
                        } else if (arg1 == 0x12) {
                            getCallback().connectApReport(115, "未解析出配置参数");
                        } else if (arg1 == 0x14) {
                            getCallback().connectApReport(115, "系统IO错误");
                        } else if (arg1 == 0x17) {
                            getCallback().connectApReport(115, "ap身份认证错误");
                        } else if (arg1 == 0x18) {
                            getCallback().connectApReport(115, "网络电缆被拔出");
                        } else {
                            getCallback().connectApReport(115, "网络配置失败");
                        }
                        cancelTimer();//取消计时器
                    }
                    break;
                //搜索热点的回复
                case -79:
                    // Scan reply: arg1 of 1 is only logged, and obj carries the scan result as a
                    // String for report 177.
                    if (arg1 == 0x1) {
                        Log.v(TAG, "收到的wifi线程停止");
                    }
                    getCallback().scanApReport(177, (String) obj);
                    Log.v(TAG, "收到的wifi :-------->" + obj);
                    cancelTimer();//取消计时器
                    break;
                // Link down clears connected but leaves any running timer going.
                case -120:
                    setConnected(WifiBoxPdaManager.this, false);
                    getCallback().reportState(136, "wifi6转接盒与pda断开连接");
                    break;
                default:

                    break;
            }

        }
    }

    /**
     * Description: TCP socket通信接收分类型分发
     */

    public static class NotifyForwarder implements IHandlerLikeNotify {

        /**
         * Ids 135 and 136 go to the parser with zero arguments and no object; every other id goes
         * to the notifier. Without a singleton every notification is dropped, and other ids are
         * also dropped while the notifier is null.
         */
        @Override
        public void onNotify(int notifyid, int i, int i1, Object obj) {
            if (peekInstance() != null
                    && (notifyid == 135 || notifyid == 136)) {
                getParser(peekInstance()).onEvent(notifyid, 0, 0, null);
            } else if (peekInstance() != null && getNotifier(peekInstance()) != null) {
                getNotifier(peekInstance()).onNotify(notifyid, i, i1, obj);
            }
        }
    }

    public static WifiBoxPdaManager getInstance() {
        // On IOException the singleton stays null and null is returned, so the next call tries
        // again.
        if (instance == null) {
            try {
                instance = new WifiBoxPdaManager();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "单例WifiBox2PdaManager生成失败，查看是否端口占用？");
                return null;
            }
            Log.d(TAG, "单例WifiBox2PdaManager生成，TCP服务起成功");
        }
        return instance;
    }

    private boolean sendBytes(byte[] bytes) {
        //一旦发送通信帧,就开始计时,检测最后一次发送到目前的时间差
        boolean result = client.send(bytes);
        // Both stamps move to now, which sets a running timer's elapsed time back to zero.
        lastSentTime = lastRecvTime = System.currentTimeMillis();
        return result;
    }

    //标志位,表示计时器是否取消计时
    public void cancelTimer() {
        timerCancelled = true;
    }

    public WifiBoxPdaManager() throws IOException {
        Log.v(TAG, "TCP服务起");
        // parser is built first because the response parser wraps it.
        parser = new WifiEventHandlerImpl();
        notifier = new WifiBoxResponseParser(parser);
        Log.v(TAG, "初始化解析类");
        //线程池
        executor = Executors.newCachedThreadPool();
    }

    /**
     * 关闭服务
     */
    public boolean close(final int mode, Wifi6BoxOperApi.WifiBoxUiCallback wifiBoxUiCallback) throws IOException {
        // The callback is bound first so the destroy report at the end reaches it; cancelTimer
        // stops any running timer loop.
        setCallback(wifiBoxUiCallback);// 绑定监听接口
        cancelTimer();
        int count = 0;
        if (currentState == stateIdle) {//0 空闲状态
            // Waits while still idle, up to 40 rounds of 500 ms (about 20 seconds), for
            // configureNetwork to reach stateReady. An interrupt is logged and that round is not
            // counted.
            while (currentState == stateIdle && (count < 40)) {
                try {
                    Thread.sleep(500);
                    count++;
                    Log.e(TAG, "等待硬件初始化完成");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if (currentState == stateReady) {
            client.close();
            // Only a mode other than 1 waits on the network config manager after the socket is
            // closed.
            if (mode != 1) {
                NetworkConfigManager.waitForReady();
            }
            client = null;
            notifyHandler = null;
            notifier = null;
            ProtocolDispatcher.activeHandler = null;

        } else {
            client.close();
            client = null;
            notifyHandler = null;
            notifier = null;
            ProtocolDispatcher.activeHandler = null;
        }
        // Clearing instance makes the next getInstance build a new manager and server.
        currentState = stateIdle;
        instance = null;
        callback.destroyWifiBoxReport(134);
        return true;
    }

    /**
     * 配网
     */
    public void configureNetwork() {
        // Runs on a new thread, so open returns before the interface is set up.
        new Thread() {
            @Override
            public void run() {
                currentState = WifiBoxPdaManager.getState();
                try {
                    // From API level 21 the gateway and DNS are passed too; below that they are
                    // null. The else-if test is the exact complement, so exactly one branch runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        NetworkConfigManager.setStaticIp(ethIface, localIp, netmask, "192.168.2.1",
                                "114.114.114.114");
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        NetworkConfigManager.setStaticIp(ethIface, localIp, netmask, null,
                                null);
                    }
                } catch (NetCardException e) {
                    e.printStackTrace();
                }
                // A failed first setting is only logged. Thread.interrupted in the retry test also
                // clears the interrupt flag.
                try {
                    // 网卡仍未获得IP时再设置一次
                    if (TextUtils.isEmpty(StNetMnger.getNCardProp().getIP()) && !Thread.interrupted()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            NetworkConfigManager.setStaticIp(ethIface, localIp, netmask, "192.168.2.1",
                                    "114.114.114.114");
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            NetworkConfigManager.setStaticIp(ethIface, localIp, netmask, null,
                                    null);
                        }

                    }
                } catch (NetCardException e) {
                    e.printStackTrace();
                }
                Log.v(TAG, "设置网卡");
                final TcpSocketServer2 setupClient = getClient(WifiBoxPdaManager.this);
                // Marked ready even when setting the address failed; close waits for this state.
                currentState = stateReady;
                // client is null once close has run, and in that case the handleEvent call is
                // skipped.
                if (setupClient != null) {
                    setupClient.handleEvent(null);
                }
                //启动计时器
                startTimer(135, replyTimeout);

            }
        }.start();
    }


    /**
     * 开启
     */
    public boolean open(final Wifi6BoxOperApi.WifiBoxUiCallback wifiBoxUiCallback) {
        //回调赋值
        setCallback(wifiBoxUiCallback);
        //配置ip
        configureNetwork();
        // Returns true at once; the outcome arrives later as callback report 135 on link up or 137
        // on timeout.
        return true;
    }


    /**
     * 扫描AP
     *
     * @param scanApCallback
     */
    public void scanAps(final Wifi6BoxOperApi.WifiBoxUiCallback scanApCallback) {
        // scanApCallback is bound first, so it also gets the disconnect report.
        callback = scanApCallback;
        // Without a link, nothing is sent and no timer starts.
        if (!connected) {
            callback.reportState(136, "wifi6转接盒与pda断开连接");
            return;
        }

        // A single zero byte is the scan payload handed to the frame builder.
        byte[] buff = new byte[1];
        buff[0] = (byte) 0x00;
        byte[] sendBytes = BarCodeCommands.ScanRemoteAp.build(buff);
        sendBytes(sendBytes);
        //开始计时
        startTimer(177, connectTimeout);
        // Logs byte 7 of the built frame as the command byte.
        Log.i(TAG,"当前命令字--->"+sendBytes[7]);

    }

    public void setCallback(Wifi6BoxOperApi.WifiBoxUiCallback wifiBoxUiCallback) {
        callback = wifiBoxUiCallback;
    }


    /**
     * 连接AP
     *
     * @param configurate
     * @param connectApCallback
     */
    public boolean configureAp(SpeedTestOpenApi.Netconfigurate configurate, final Wifi6BoxOperApi.WifiBoxUiCallback connectApCallback) throws Exception {
        // As in scanAps, connectApCallback also receives the disconnect report.
        callback = connectApCallback;
        if (!connected) {
            // TCP连接断开
            callback
                    .reportState(136, "wifi6转接盒与pda断开连接");
            return false;
        }

        // Fields are filled only for an ApConfig; any other configuration sends an empty JSON
        // object.
        JSONObject root = new JSONObject();
        try {
            if (configurate instanceof ApConfig) {
                root.put("networkMode", "0xC4");
                root.put("apEssid", ((ApConfig) configurate).getEssid());
                root.put("apPassword", ((ApConfig) configurate).getPassword());
                root.put("apSecurityPolicy", ((ApConfig) configurate).getSecurityPolicy());
                root.put("apFrequency", ((ApConfig) configurate).getFrequency());
                root.put("apMac", ((ApConfig) configurate).getMac());
                root.put("apChannel", ((ApConfig) configurate).getChannel());

            }

        } catch (
                JSONException e) {
            // A JSONException is logged, and the partly filled object is still sent.
            e.printStackTrace();
        }

        byte[] buff = BarCodeCommands.SetNetworkParamOrder.build(root.toString());

        sendBytes(buff);
        //开始计时
        startTimer(166, connectTimeout);

        // Returns false even after sending; success or failure arrives later through
        // connectApReport or the 225 timeout report.
        return false;
    }

    /**
     * 启动计时器
     */
    public void startTimer(final int action, final int timeout) {

        // Elapsed time is now minus lastRecvTime, checked once a second. Only sendBytes or a new
        // timer moves lastRecvTime. With timeout 30000 the loop runs about 31 rounds unless
        // cancelled. The flag is cleared before the task starts, so an answer that comes first
        // still cancels it.
        timerCancelled = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "计时器计时开始，本次计时" + timeout);
                // Both stamps are reset to now when the task starts, so elapsed time begins at
                // zero.
                setLastSentTime(System.currentTimeMillis());
                setLastRecvTime(getLastSentTime());
                setElapsedTime(getLastSentTime() - getLastRecvTime());
                // Each round stamps lastSentTime with now and sleeps one second; an interrupted
                // sleep is logged and the loop goes on.
                while (!timerCancelled && getElapsedTime() <= timeout) {
                    setLastSentTime(System.currentTimeMillis());
                    setElapsedTime(getLastSentTime() - getLastRecvTime());
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Elapsed reaches the timeout only when time ran out, for example 31000 >= 30000;
                // a cancelled timer normally exits below it and reports nothing.
                if (getElapsedTime() >= timeout) {
                    Log.e(TAG, "通讯超时");
                    cancelTimer();
                    // Action 135 reports 137 through initWifiBoxReport; any other action reports
                    // 225 through reportState.
                    if (action == 135) {
                        getCallback().initWifiBoxReport(137);
                    } else {
                        getCallback().reportState(225, "请重新尝试");
                    }

                }
            }
        });
    }

}
