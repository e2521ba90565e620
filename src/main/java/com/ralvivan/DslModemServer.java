/*
 * Polls a DSL modem over a ModemConnection and publishes what it reads to an Android Handler.
 * Command replies are handed to DslRegistry entries that fill the shared static lists. fillBundles
 * turns those lists into per-instance Bundle lists, which are posted as Messages. startServer runs
 * initModem on a background thread, and a successful login moves the server to STATE_RUNNING,
 * which starts only the clock and commander threads. The commander then drives the config, PVC,
 * params, channel-bit and stats workers by calling their runOnce in sequence on its own thread.
 * handleOperation sends user changes and flags a refresh. closeServer interrupts the threads,
 * whose onStop hooks clear the data.
 */
package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.ralvivan.DslCommands.DslKeys.DslTrainingKeys;
import com.ralvivan.DslCommands.DslKeys.DslTrainingKeys.ActivatedTimesId;
import com.ralvivan.DslCommands.DslDataKind;
import com.ralvivan.DslCommands.DslReportKind;
import com.ralvivan.DslCommands.DslAlgorithmMode;
import com.ralvivan.DslCommands.DslOperation;
import com.ralvivan.DslCommands.AtmVcField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Phy服务类
 *
 */
public class DslModemServer implements PhyServer, Runnable {
    /**
     * Only these two state values make transition() act; any other value, including the initial
     * -1, does nothing.
     */
    public static final int STATE_STOPPED = 4;
    public static final int STATE_RUNNING = 2;
    public static final long TIMEOUT_MS = 300000;
    public static final int CACHE_COLOR_HINT_ATTR = android.R.attr.cacheColorHint;
    public final String logTag = "PhyServer";
    /**
     * Created lazily by getInstance; later calls return the same object and ignore their Handler
     * argument, so use setHandler to swap receivers.
     */
    public static DslModemServer instance;//保证对象的单例
    public ModemConnection connection;//与server通信的socket对象
    /**
     * These lists are static, so every instance shares them; the constructor, run() and the
     * workers' onStop all clear them, which wipes whatever another instance was showing.
     */
    public static List<Map<String, Object>> configList = new ArrayList<Map<String, Object>>();	//配置表信息的列表
    public static List<Map<String, Object>> paramsList = new ArrayList<Map<String, Object>>(); 	//速率信息的列表
    public static List<Map<String, Object>> statsList = new ArrayList<Map<String, Object>>();	//误码表的信息列表
    public static List<Map<String, Object>> routeList = new ArrayList<Map<String, Object>>(); 	//路由信息的列表
    public static List<Map<String, Object>> pvcList = new ArrayList<Map<String, Object>>(); 		//AtmVc信息的列表
    /**
     * May be null; every posting path checks it first and silently drops the message when it is.
     */
    public Handler handler; //Handler对象，由外部传进，返回更新的数据

    /**
     * Rebuilt wholesale by fillBundles on each refresh and returned by getBundles as the same list
     * object, not a copy.
     */
    public ArrayList<Bundle> paramsBundles = new ArrayList<Bundle>();	//参数状态信息界面对应的Bundles列表
    public ArrayList<Bundle> errorStatsBundles = new ArrayList<Bundle>();//误码统计信息界面对应的Bundles列表
    public ArrayList<Bundle> channelBitsBundles = new ArrayList<Bundle>();//频道比特信息界面对应的Bundles列表
    public ArrayList<Bundle> conditionBundles = new ArrayList<Bundle>(); //板块信息界面对应的Bundles列表
    public ArrayList<Bundle> pvcBundles = new ArrayList<Bundle>(); //PVC信息界面对应的Bundles列表

    public ParamsWorker paramsWorker = new ParamsWorker(); //处理速率信息的线程对象
    public ChannelBitsWorker channelBitsWorker = new ChannelBitsWorker();//处理频道比特的线程对象
    public ConfigWorker configWorker = new ConfigWorker(); //处理配置信息的线程对象
    public StatsWorker statsWorker = new StatsWorker();     //处理 状态信息的线程对象
    public ClockWorker clockWorker = new ClockWorker(); //处理时钟的线程对象,主要用来启动、停止计时
    public CommanderWorker commanderWorker = new CommanderWorker(); //线程对象，管理和调度所有处理模块
    public PvcWorker pvcWorker = new PvcWorker();

    /**
     * Counts inactive-to-active link transitions since the last run(); fillBundlesWithActiveTimes
     * copies it into the first condition bundle.
     */
    public int activeTimes = 0;
    public int state;
    public Thread thread = null;


    /**
     * Clearing the static lists here means constructing any instance discards data already
     * gathered by another one.
     */
    public DslModemServer(Handler h) {
        super();
        XdslLog.logInfo(logTag, "PhyServer" + "初始化");
        handler = h;
        if (configList != null) configList.clear();
        if (paramsList != null) paramsList.clear();
        if (statsList != null) statsList.clear();
        if (routeList != null) routeList.clear();
        if (pvcList != null) pvcList.clear();
        state = -1;
    }

    /**
     * The registry is reset on every call, even when the existing instance is returned, so all
     * command parsers are recreated on their next use.
     */
    public static DslModemServer getInstance(Handler h) {
        if (null == instance) {
            instance = new DslModemServer(h);
        }

        DslRegistry.reset();
        return instance;
    }

    /**
     * Synchronized on the server, so it never interleaves on the connection with handleOperation
     * or the other synchronized senders. It returns true only when the reply has at least one
     * line; a null or empty reply returns false and leaves the list as it was.
     */
    private synchronized boolean exchangeCommand(String command, List<Map<String, Object>> resultModemConfig, int i)
            throws InterruptedException, IOException {//发送命令并处理返回的数据
        // Any timeout under 500 ms is replaced rather than clamped: 700 stays 700, but 499 becomes
        // 8000.
        if (i < 500) i = 8000;
        List<String> receivedStringList = connection.sendCommand(command, i);
        if (receivedStringList == null) return false;
        XdslLog.logVerbose(logTag, "handleInteractiveData:" + "receivedStringList.size() = " + receivedStringList.size());
        if (receivedStringList.size() > 0) {
            // The registry entry for this exact command string, bound to the given list, receives
            // the raw reply lines.
            DslRegistry.getOrCreate(command, resultModemConfig).fillRows(receivedStringList);
            return true;
        }
        return false;
    }

    /**
     * The three longs are cast to int for what, arg1 and arg2, so only their low 32 bits reach the
     * receiver; every message is delivered 500 ms after posting.
     */
    private void postDelayedMessage(long reserved, long dataKind, long reportKind, Object data) {
        if (null != handler) {
            Message mesg = handler.obtainMessage((int) reserved, (int) dataKind, (int) reportKind, data);
            handler.sendMessageDelayed(mesg, 500);
        }
    }

    private void transition(int to) {
        switch (to) {
            case STATE_RUNNING: {
                // Guards keep a repeated STATE_RUNNING from starting second copies of the clock or
                // commander threads.
                if (!clockWorker.isRunning()) {
                    clockWorker.runAsThread();
                }
                if (!commanderWorker.isRunning()) {
                    XdslLog.logVerbose(logTag, "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^\u7b49\u5f85\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
                    commanderWorker.runAsThread();
                }
                break;
            }
            case STATE_STOPPED: {
                // Interrupts the init thread first if it is still inside initModem, then asks both
                // looping workers to stop. stop() does not wait, so the workers finish and run
                // onStop on their own threads.
                if (thread != null && thread.isAlive()) {
                    thread.interrupt();
                }
                if (clockWorker != null) {
                    clockWorker.stop();
                }
                if (commanderWorker != null) {
                    commanderWorker.stop();
                }
                break;
            }
        }
    }

    /**
     * Holds the bundle list's monitor while clearing and refilling it, so the list is never
     * observed half-built by code that locks it too. There is one Bundle per map. A non-String
     * value throws ClassCastException, which is caught per entry: that key is skipped and the rest
     * are kept. A null resultList leaves the bundles empty.
     */
    private void fillBundles(List<Map<String, Object>> resultList, List<Bundle> bundles) {
        if (bundles != null) {
            synchronized (bundles) {

                bundles.clear();
                if (resultList != null) {
                    Iterator<Map<String, Object>> iter = resultList.iterator();
                    while (iter.hasNext()) {
                        Map<String, Object> map = iter.next();
                        Bundle bundle = new Bundle();
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            try {
                                bundle.putString(entry.getKey(), (String) entry.getValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        bundles.add(bundle);
                    }
                }
            }
        }
    }

    /**
     * The counter is written only into the first bundle, under the key taken from
     * ACTIVATED_TIMES_KEYS; an empty result list gets no counter at all.
     */
    private void fillBundlesWithActiveTimes(List<Map<String, Object>> resultList, List<Bundle> bundles) {
        fillBundles(resultList, bundles);
        if (bundles != null && !bundles.isEmpty() && bundles.get(0) != null) {
            String resultKey = DslTrainingKeys.ACTIVATED_TIMES_KEYS[ActivatedTimesId.idActivedTimes.ordinal()];
            bundles.get(0).putString(resultKey, String.valueOf(activeTimes));
        }
    }

    @Override
    public void run() {//初始化下的线程初始化
        DslRegistry.reset();

        commanderWorker.firstRun = true;
        commanderWorker.needRefresh = true;
        commanderWorker.lastActive = false;
        pvcWorker.pending = true;
        activeTimes = 0;
        if (configList != null) configList.clear();
        if (paramsList != null) paramsList.clear();
        if (statsList != null) statsList.clear();
        if (routeList != null) routeList.clear();
        if (pvcList != null) pvcList.clear();

        initModem();
    }

    @Override
    public void startServer() {
        if (null == thread || !thread.isAlive()) {
            thread = new Thread(this, "PhyServer.initSocket");
            thread.start();
        }
    }

    public void setState(int s) {
        state = s;
    }

    public void applyState() {
        transition(state);
    }

    @Override
    public void setHandler(Handler h) {
        handler = h;
    }

    @Override
    public void closeServer() {
        XdslLog.logWarn(logTag, "destroy");
        if (null != thread && !thread.isInterrupted()) {
            thread.interrupt();
            thread = null;
        }
        setState(STATE_STOPPED);
        applyState();

        if (null != connection) {
            connection.close();
            connection = null;
        }
    }

    @Override
    public synchronized Boolean handleOperation(Bundle bundle)//接收用户主动的改变AtmVc和算法change操作下的对连接的响应操作
    {
        try {
            DslOperation operation = (DslOperation.valueOf(bundle.getString("EnumXdslOperations")));
            switch (operation) {
                case ChangeModemMode:
                    return changeModemMode(bundle.getString(DslAlgorithmMode.KeyAimMode.name()));
                case ChangeModemPvc:
                    return changeModemPvc(bundle.getString(AtmVcField.Name.name()),
                            bundle.getString(AtmVcField.Vpi.name()),
                            bundle.getString(AtmVcField.Vci.name()));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Synchronized like exchangeCommand, so the change cannot interleave with a polling command.
     * The result is true only when both the modify command and the commit got a non-null reply.
     */
    private synchronized boolean changeModemMode(String requestMode)
            throws InterruptedException {
        if (requestMode == null) return false;
        boolean result = false;
        String command = null;
        // Any mode string containing the Multimode name, e.g. "Multimode", selects the multi
        // command; every other non-null value selects adsl2plusauto.
        if (requestMode.contains(DslAlgorithmMode.Multimode.name())) {
            command = "modify dsl config multi";
        } else command = "modify dsl config adsl2plusauto";

        try {
            List<String> receivedStringList = connection.sendCommand(command, 1000);
            if (receivedStringList != null) {
                XdslLog.logDebug(logTag, "changeCurrentModemMode: " + "receivedStringList.size() = " + receivedStringList.size());
                receivedStringList = connection.sendCommand("commit", 5000);
                if (receivedStringList != null) result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Set even when sending failed, so the commander's next checked cycle re-reads config and
        // rates either way.
        if (commanderWorker != null) {
            commanderWorker.needRefresh = true;
        }

        return result;
    }

    /**
     * All three fields must be non-null and non-empty, otherwise nothing is sent and false is
     * returned. Success again means both the modify command and the commit replied. The PVC worker
     * is asked to re-query regardless of outcome.
     */
    private synchronized boolean changeModemPvc(String mname, String mvpi, String mvci)
            throws InterruptedException {
        boolean result = false;
        if (mname == null || mvpi == null || mvci == null || mname.length() == 0 || mvpi.length() == 0 || mvci.length() == 0)
            return false;
        String command = "modify atm vc intf ifname " + mname + " vpi " + mvpi + " vci " + mvci;

        try {
            List<String> receivedStringList = connection.sendCommand(command, 500);
            if (receivedStringList != null) {
                XdslLog.logDebug(logTag, "getCurrentVpiVci: " + "receivedStringList.size() = " + receivedStringList.size());
                receivedStringList = connection.sendCommand("commit", 500);
                if (receivedStringList != null) result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        pvcWorker.requestRefresh();
        return result;
    }

    /**
     * Posts InitJustStart, then logs in on the calling thread. A false login posts InitError and
     * drops the connection. An interrupt drops it silently. Any other exception is only printed,
     * so the connection is kept and the method goes on to report InitSuccess and start the
     * workers.
     */
    public boolean initModem() {
        postDelayedMessage(0x01010101, DslDataKind.Report.getIdentify(), DslReportKind.InitJustStart.getIdentify(), null);
        connection = ModemConnection.create("Conexant");
        connection.close();
        try {
            if (false == connection.login()) {
                postDelayedMessage(0x01010101, DslDataKind.Report.getIdentify(), DslReportKind.InitError.getIdentify(), new ErrorReport("Login fault", "").build());
                connection.close();
                connection = null;
                return false;
            }
        } catch (InterruptedException e) {//对线程进行中止
            e.printStackTrace();
            connection = null;
            XdslLog.logInfo(logTag, "initSocket:" + "PhyServer初始化线程检测到Interrupt，退出");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == connection) {
            postDelayedMessage(0x01010101, DslDataKind.Report.getIdentify(), DslReportKind.InitError.getIdentify(), new ErrorReport("Xdsl init fault,reason unknown", "").build());
        } else {
            postDelayedMessage(0x01010101, DslDataKind.Report.getIdentify(), DslReportKind.InitSuccess.getIdentify(), null);
            // Entering STATE_RUNNING starts the clock and commander threads via transition().
            setState(STATE_RUNNING);
            applyState();
            return true;
        }
        return false;
    }

    /**
     * Base loop shared by all workers: run() calls runOnce repeatedly until the thread is
     * interrupted. An InterruptedException ends the loop through onStop, while an IOException is
     * logged and the next runOnce simply retries. Workers other than the clock and commander get
     * no thread here; the commander calls their runOnce directly, so they sleep and check
     * interrupts on the commander's thread.
     */
    public abstract class ModemWorker implements Runnable {
        public String tag = "ModemAbstract";
        /**
         * Minimum spacing enforced by waitForInterval between successive runs of this worker.
         */
        public long intervalMs = 5000;
        /**
         * Starting at 0 makes the first waitForInterval return without sleeping, because the
         * elapsed time is enormous.
         */
        public long lastRunTime = 0;
        public Thread thread = null;
        public ArrayList<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        public ArrayList<Bundle> bundles = new ArrayList<Bundle>();

        public abstract void runOnce() throws InterruptedException, IOException;

        public void onStop() {
        }

        /**
         * Only interrupts; it neither waits for the thread nor clears data, and onStop runs later
         * on the worker thread itself. It always returns true.
         */
        public boolean stop() {
            XdslLog.logDebug(tag, tag + "::StopThisThread as below");
            {
                // The exception is created only to print the current call stack, which records who
                // requested the stop.
                Exception e = new Exception();
                e.printStackTrace();
            }
            if (null != thread && thread.isAlive()) {
                thread.interrupt();
            }
            return true;
        }

        public ArrayList<Bundle> getBundles() {
            return bundles;
        }

        public boolean isRunning() {
            return null != thread && thread.isAlive();
        }

        /**
         * Sleeps only the remainder of the interval. For example, with intervalMs 3000 and the
         * last run 1200 ms ago, it sleeps 1800 ms, while a gap of 3500 ms means no sleep.
         * lastRunTime is taken after the sleep, so spacing is measured between returns. The
         * interrupt checks before and after let a pending stop end the cycle even when no sleep
         * happens.
         */
        public void waitForInterval() throws InterruptedException {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            long elapsed = new Date().getTime() - lastRunTime;
            if (elapsed < intervalMs) {
                Thread.sleep(intervalMs - elapsed);
            }
            lastRunTime = (new Date()).getTime();
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
        }

        public void sendMessage(int what) {
            if (null != handler) {
                Message msg = handler.obtainMessage(what);
                handler.sendMessage(msg);
            }
        }

        public void sendMessageWithArgs(int what, int arg1, int arg2, Object obj) {
            if (null != handler) {
                Message msg = handler.obtainMessage(what, arg1, arg2, obj);
                handler.sendMessage(msg);
            }
        }

        public void sendMessageWithObject(int what, Object obj) {
            if (null != handler) {
                Message msg = handler.obtainMessage(what, obj);
                handler.sendMessage(msg);
            }
        }

        /**
         * Starts a new thread only when none is alive, so a second call while running returns the
         * existing thread.
         */
        public Thread runAsThread() {
            XdslLog.logDebug(tag, tag + "::runAsThread");
            {
                Exception e = new Exception();
                e.printStackTrace();
            }
            if (!isRunning()) {
                thread = new Thread(this, tag);
                thread.start();
            }
            return thread;
        }

        @Override
        public void run() {
            XdslLog.logWarn(tag, tag + "is Startings now");
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    if (Thread.currentThread().isInterrupted()) {
                        XdslLog.logDebug(tag, tag + "::run isInterrupted，退出");
                        onStop();
                        return;
                    }
                    XdslLog.logDebug(tag, tag + "::runOnce");
                    runOnce();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    XdslLog.logDebug(tag, tag + "::run 收到中止线程的信号，退出");
                    onStop();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    XdslLog.logDebug(tag, tag + "::run 异常 " + e.getMessage());
                }
            }
            onStop();
            XdslLog.logDebug(tag, tag + "::run 执行完毕，退出");
        }
    }

    /**
     * 计时线程类,用以计算时间
     *
     */
    public class ClockWorker extends ModemWorker {
        public long startTime;
        public long elapsedMs = 0L;

        public ClockWorker() {
            intervalMs = 1000;
            tag = "ThreadModemClock";
        }

        @Override
        public boolean stop() {
            return super.stop();
        }

        @Override
        public Thread runAsThread() {
            // Stopping first and zeroing startTime makes each start restart the count from zero.
            stop();
            startTime = 0;
            return super.runAsThread();
        }

        @Override
        public void runOnce() throws InterruptedException {//计时的过程，即同时该函数为频繁调用函数
            // A startTime of 0 means unset, so the first runOnce after a restart records the base
            // time.
            if (startTime == 0) {
                startTime = SystemClock.elapsedRealtime();
            }
            waitForInterval();

            // For example, 7500 ms after the base time, 7500 is posted as the report argument,
            // which becomes arg2 of the Message.
            elapsedMs = Long.valueOf(SystemClock.elapsedRealtime()) - startTime;

            postDelayedMessage(0x01010101, DslDataKind.Time.getIdentify(), elapsedMs, null);
        }
    }

    /**
     * Reads error counters at most every 3000 ms. Only a successful exchange rebuilds and posts
     * the error-stats bundles, so a failed read leaves the previous bundles and list in place.
     */
    public class StatsWorker extends ModemWorker {//误码统计类
        public StatsWorker() {
            super();
            intervalMs = 3000;
        }

        @Override
        public void onStop() {
            getStatsList().clear();
            getErrorStatsBundles(DslModemServer.this).clear();

        }

        @Override
        public void runOnce() throws InterruptedException, IOException {
            waitForInterval();
            if (true == exchangeCommand("get dsl stats cntrs", getStatsList(), 700)) {
                fillBundles(getStatsList(), getErrorStatsBundles(DslModemServer.this));
                postDelayedMessage(0x01010101, DslDataKind.ErrorStatistics.getIdentify(), 0, getErrorStatsBundles(DslModemServer.this));
            }
        }
    }


    /**
     * Queries the PVC table only on demand. pending is cleared before the query, so a
     * requestRefresh arriving during it schedules another, and a failed query sets it back.
     * Because the commander calls this several times per cycle, a pending call can block the
     * commander for up to the 5000 ms interval.
     */
    public class PvcWorker extends ModemWorker {
        public boolean pending = true;

        public PvcWorker() {
            super();
        }

        @Override
        public void onStop() {
            DslModemServer.getPvcList().clear();
            DslModemServer.getPvcBundles(DslModemServer.this).clear();
            pending = true;
        }

        @Override
        public void runOnce() throws InterruptedException {
            if (!pending) return;
            pending = false;
            waitForInterval();
            if (!queryPvc()) {
                pending = true;
            }
        }

        /**
         * Makes up to two attempts and stops after the first success. After each attempt the
         * bundles are rebuilt and posted; a failed attempt clears the list first, so an empty PVC
         * table is posted. An IOException clears the list and rebuilds the bundles without
         * posting.
         */
        public boolean queryPvc() throws InterruptedException {
            boolean success = false;
            for (int j = 0; j < 2; j++) {
                if (true == success) break;
                try {
                    success = exchangeCommand("get atm vc intf", getPvcList(), 700);
                    if (false == success) {
                        DslModemServer.getPvcList().clear();
                    }
                    fillBundles(getPvcList(), getPvcBundles(DslModemServer.this));
                    XdslLog.logVerbose("StBase:Xdsl:PVC", "mresultModemPvc" + getPvcList());
                    postDelayedMessage(0x01010101, DslDataKind.Pvc.getIdentify(), 0, getPvcBundles(DslModemServer.this));
                } catch (IOException e) {
                    e.printStackTrace();
                    DslModemServer.getPvcList().clear();
                    fillBundles(getPvcList(), getPvcBundles(DslModemServer.this));
                }
            }

            return success;
        }

        public void requestRefresh() {
            pending = true;
        }
    }

    /**
     * 速率线程类
     *
     */
    public class ParamsWorker extends ModemWorker {
        public static final String PHY_UP_KEY = "phy_up";

        public ParamsWorker() {
            super();
        }

        /**
         * Needs more than five rows: a list of five or fewer rows fails. Rows 1 through 4 are then
         * checked, and a phy_up value that is null or contains "-", "null" or "NaN" fails. For
         * example, six rows with row 2 holding "-" return false, while rows lacking the key pass.
         * A null list returns true.
         */
        private boolean hasValidPhyUp() {
            if (DslModemServer.getParamsList() != null) {
                if (DslModemServer.getParamsList().size() <= 5)
                    return false;
                for (int i = 1; i <= 4; i++) {
                    Map<String, Object> temp = new HashMap<String, Object>();
                    temp = (Map<String, Object>) DslModemServer.getParamsList().get(i);
                    if (temp.containsKey(PHY_UP_KEY)) {
                        String phyStr = (String) temp.get(PHY_UP_KEY);
                        if (null == phyStr) return false;
                        if (phyStr.contains("-")) return false;
                        if (phyStr.contains("null")) return false;
                        if (phyStr.contains("NaN")) return false;
                    }
                }
            }
            return true;
        }

        @Override
        public void onStop() {
            DslModemServer.getParamsList().clear();
            DslModemServer.getParamsBundles(DslModemServer.this).clear();

        }

        /**
         * An active link means the params command is sent with a 2000 ms timeout; on failure the
         * list is cleared before the bundles are rebuilt. A missing or inactive config entry means
         * the params entry receives null rows instead of a modem reply. Either way, the params
         * bundles are posted at the end of every run.
         */
        @Override
        public void runOnce() throws InterruptedException, IOException {

            waitForInterval();
            DslConfig dslConfig;
            // getById may find no config entry yet if the config command has not been exchanged
            // since the last registry reset.
            dslConfig = (DslConfig) DslRegistry.getById(DslRegistry.DslId.idDslConfig);
            DslParamsData params = (DslParamsData) DslRegistry.getOrCreate("get dsl params", getParamsList());
            if (dslConfig != null && dslConfig.isActive() == true) {
                if (true != exchangeCommand("get dsl params", getParamsList(), 2000)) {
                    getParamsList().clear();
                }
                fillBundles(getParamsList(), getParamsBundles(DslModemServer.this));
            }
            if (null == params || null == dslConfig || false == dslConfig.isActive()) {
                params.fillRows(null);
                fillBundles(getParamsList(), getParamsBundles(DslModemServer.this));
            }
            postDelayedMessage(0x01010101, DslDataKind.Params.getIdentify(), 0, getParamsBundles(DslModemServer.this));
        }
    }

    /**
     * Sends no modem command: the route registry entry is given null rows, and the resulting route
     * list is posted as channel-bit bundles on the default 5000 ms interval.
     */
    public class ChannelBitsWorker extends ModemWorker {//信道比特数
        public ChannelBitsWorker() {
            super();
        }

        @Override
        public void onStop() {
            getRouteList().clear();
            getChannelBitsBundles(DslModemServer.this).clear();
        }

        @Override
        public void runOnce() throws InterruptedException, IOException {
            waitForInterval();
            DslRowFiller route = (DslRowFiller) DslRegistry.getOrCreate("get dsl route", getRouteList());
            route.fillRows(null);
            fillBundles(getRouteList(), getChannelBitsBundles(DslModemServer.this));
            postDelayedMessage(0x01010101, DslDataKind.ChannelBits.getIdentify(), 0L, getChannelBitsBundles(DslModemServer.this));
        }

    }

    /**
     * Reads the modem configuration at most every 2000 ms; a failed exchange clears the list, so
     * empty condition bundles, carrying no activation count, are posted.
     */
    public class ConfigWorker extends ModemWorker {
        public ConfigWorker() {
            super();
            intervalMs = 2000;
        }


        @Override
        public void onStop() {
            getConfigList().clear();
            getConditionBundles(DslModemServer.this).clear();
        }

        @Override
        public void runOnce() throws InterruptedException, IOException {
            waitForInterval();
            if (true != exchangeCommand("get dsl config", getConfigList(), 700)) {
                getConfigList().clear();
            }
            fillBundlesWithActiveTimes(getConfigList(), getConditionBundles(DslModemServer.this));
            queryModemConfig();
        }

        /**
         * Only posts the condition bundles already built; it sends no command to the modem.
         */
        public void queryModemConfig() {
            postDelayedMessage(0x01010101, DslDataKind.Condtion.getIdentify(), 0, getConditionBundles(DslModemServer.this));
        }
    }

    /**
     * 调度各数据处理模块的线程类
     *
     */

    public class CommanderWorker extends ModemWorker {
        public boolean lastActive = false;
        public boolean firstRun = true;
        public boolean needRefresh = true;

        public CommanderWorker() {
            super();
            intervalMs = 3000;
            tag = "ModemCommander";
        }

        /**
         * On the first cycle after run(), every worker runs once, so all screens get data. An
         * activation is counted if the link is already up. firstRun is cleared afterwards and set
         * again only by run().
         */
        private void initOnce() throws InterruptedException, IOException {
            if (true == firstRun) {
                getConfigWorker(DslModemServer.this).runOnce();
                getPvcWorker(DslModemServer.this).runOnce();
                // The active flag is read from the registry entry the config worker has just
                // filled, using the same command string and list.
                DslConfig config = (DslConfig) DslRegistry.getOrCreate("get dsl config", getConfigList());
                boolean active = config.isActive();

                getParamsWorker(DslModemServer.this).runOnce();
                getStatsWorker(DslModemServer.this).runOnce();
                getChannelBitsWorker(DslModemServer.this).runOnce();
                lastActive = active;
                if (true == active) {
                    incrementActiveTimes(DslModemServer.this);
                    XdslLog.logDebug(tag, "激活次数加1");
                }
                firstRun = false;
            }
        }

        @Override
        public void runOnce() throws InterruptedException {
            runCheckedCycle();
        }

        /**
         * Unlike runCheckedCycle, this variant re-reads params, channel bits and stats on every
         * cycle. A change in link state only sets needRefresh and counts an inactive-to-active
         * edge.
         */
        public void runFullCycle() throws InterruptedException {
            try {
                waitForInterval();
                initOnce();
                getPvcWorker(DslModemServer.this).runOnce();
                XdslLog.logDebug(tag, "Modem Dsl Pvc");
                getConfigWorker(DslModemServer.this).runOnce();
                DslConfig config = (DslConfig) DslRegistry.getOrCreate("get dsl config", getConfigList());
                boolean active = config.isActive();
                if (active != lastActive) {
                    needRefresh = true;
                    if (true == active && !lastActive) {
                        incrementActiveTimes(DslModemServer.this);
                        XdslLog.logDebug(tag, "激活次数加1");
                    }
                    lastActive = active;

                }
                getConfigWorker(DslModemServer.this).queryModemConfig();
                XdslLog.logDebug(tag, "Modem Dsl Config");
                getParamsWorker(DslModemServer.this).runOnce();
                XdslLog.logDebug(tag, "Modem Dsl Param");
                getChannelBitsWorker(DslModemServer.this).runOnce();
                XdslLog.logDebug(tag, "Modem Dsl ChannelBit");
                getPvcWorker(DslModemServer.this).runOnce();
                XdslLog.logDebug(tag, "Modem Dsl Pvc");
                getStatsWorker(DslModemServer.this).runOnce();
                XdslLog.logDebug(tag, "Modem Dsl Error Statistic");
                getPvcWorker(DslModemServer.this).runOnce();
                XdslLog.logDebug(tag, "Modem Dsl Pvc");
            } catch (IOException e) {
                e.printStackTrace();
                DslModemServer.getPvcList().clear();
                if (!Thread.currentThread().isInterrupted())
                    postDelayedMessage(0x01010101, DslDataKind.Report.getIdentify(), DslReportKind.RunningError.getIdentify(), new ErrorReport("Running Error detected", e).build());
                Thread.currentThread().interrupt();
            }
        }

        /**
         * Config and PVC are checked every cycle. Params and channel bits are re-read only when
         * the link state changed or a refresh was requested. For example, a link that stays
         * inactive with no pending refresh only runs the PVC, config and stats steps.
         */
        public void runCheckedCycle() throws InterruptedException {
            try {
                waitForInterval();
                initOnce();
                getPvcWorker(DslModemServer.this).runOnce();
                getConfigWorker(DslModemServer.this).runOnce();
                DslConfig config = (DslConfig) DslRegistry.getOrCreate("get dsl config", getConfigList());
                boolean active = config.isActive();
                boolean refresh;
                // Reading and clearing the flag under the server lock, the same lock held by
                // changeModemMode when it sets it, means a request made during this cycle is not
                // lost.
                synchronized (DslModemServer.this) {
                    refresh = needRefresh;
                    needRefresh = false;
                }
                if (active != lastActive || true == refresh) {
                    if (true == refresh) {
                        getConfigWorker(DslModemServer.this).runOnce();
                        getConfigWorker(DslModemServer.this).queryModemConfig();
                    }
                    // Only a rising edge counts an activation and reposts the condition bundles so
                    // the new count is shown.
                    if (true == active && !lastActive) {
                        incrementActiveTimes(DslModemServer.this);
                        XdslLog.logDebug(tag, "激活次数加1");
                        getConfigWorker(DslModemServer.this).queryModemConfig();
                    }
                    getParamsWorker(DslModemServer.this).runOnce();
                    getChannelBitsWorker(DslModemServer.this).runOnce();
                    lastActive = active;
                    // While rates are still unsettled, the refresh is requested again, so params
                    // keep being re-read on following cycles until phy_up looks valid.
                    if (!getParamsWorker(DslModemServer.this).hasValidPhyUp())
                        needRefresh = true;
                }
                // Each PVC call does work only when a refresh is pending, so these extra calls
                // pick up requests made earlier in the cycle.
                getPvcWorker(DslModemServer.this).runOnce();
                getStatsWorker(DslModemServer.this).runOnce();
                getPvcWorker(DslModemServer.this).runOnce();
            } catch (IOException e) {
                e.printStackTrace();
                DslModemServer.getPvcList().clear();
                if (!Thread.currentThread().isInterrupted())
                    postDelayedMessage(0x01010101, DslDataKind.Report.getIdentify(), DslReportKind.RunningError.getIdentify(), new ErrorReport("Running Error detected", e).build());
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void onStop() {
            getConfigWorker(DslModemServer.this).onStop();
            getParamsWorker(DslModemServer.this).onStop();
            getStatsWorker(DslModemServer.this).onStop();
            getChannelBitsWorker(DslModemServer.this).onStop();
            getPvcWorker(DslModemServer.this).onStop();
        }

    }

    /**
     * Returns null rather than an empty list to mean "no data yet". An empty PVC list also
     * requests a re-query, so the next commander cycle fetches it. Non-empty results are the live
     * lists that fillBundles rewrites.
     */
    @Override
    public ArrayList<Bundle> getBundles(DslDataKind dataKind) {
        if (dataKind != null) {
            switch (dataKind) {
                case Condtion:
                    if (conditionBundles.isEmpty()) return null;
                    return conditionBundles;
                case Params:
                    if (paramsBundles.isEmpty()) return null;
                    return paramsBundles;
                case ErrorStatistics:
                    if (errorStatsBundles.isEmpty()) return null;
                    return errorStatsBundles;
                case ChannelBits:
                    if (channelBitsBundles.isEmpty()) return null;
                    return channelBitsBundles;
                case Pvc:
                    if (pvcBundles.isEmpty()) {
                        pvcWorker.requestRefresh();
                        return null;
                    }
                    return pvcBundles;
            }
        }
        return null;
    }

    //以下方法供内部类访问
    public static List getStatsList() {
        return statsList;
    }

    public static ArrayList getErrorStatsBundles(DslModemServer dslModemServer) {
        return dslModemServer.errorStatsBundles;
    }

    public static PvcWorker getPvcWorker(DslModemServer dslModemServer) {
        return dslModemServer.pvcWorker;
    }

    public static ConfigWorker getConfigWorker(DslModemServer dslModemServer) {
        return dslModemServer.configWorker;
    }

    public static List getConfigList() {
        return configList;
    }

    /**
     * Post-increment, so it returns the count before adding one: with activeTimes at 0 it returns
     * 0 and leaves 1.
     */
    public static int incrementActiveTimes(DslModemServer dslModemServer) {
        return dslModemServer.activeTimes++;
    }

    public static ParamsWorker getParamsWorker(DslModemServer dslModemServer) {
        return dslModemServer.paramsWorker;
    }

    public static ChannelBitsWorker getChannelBitsWorker(DslModemServer dslModemServer) {
        return dslModemServer.channelBitsWorker;
    }

    public static StatsWorker getStatsWorker(DslModemServer dslModemServer) {
        return dslModemServer.statsWorker;
    }

    public static ArrayList getConditionBundles(DslModemServer dslModemServer) {
        return dslModemServer.conditionBundles;
    }

    public static void fillBundlesWithActiveTimes(DslModemServer dslModemServer, List l, List l2) {
        dslModemServer.fillBundlesWithActiveTimes(l, l2);
    }

    public static List getRouteList() {
        return routeList;
    }

    public static ArrayList getChannelBitsBundles(DslModemServer dslModemServer) {
        return dslModemServer.channelBitsBundles;
    }

    public static Handler getHandler(DslModemServer dslModemServer) {
        return dslModemServer.handler;
    }

    public static List getParamsList() {
        return paramsList;
    }

    /**
     * Forwards to the synchronized instance method, so it locks the given server, not any
     * class-wide lock.
     */
    public static boolean exchangeCommand(DslModemServer dslModemServer, String s, List l, int i) throws InterruptedException, IOException {
        return dslModemServer.exchangeCommand(s, l, i);
    }

    public static ArrayList getParamsBundles(DslModemServer dslModemServer) {
        return dslModemServer.paramsBundles;
    }

    public static void fillBundles(DslModemServer dslModemServer, List l, List l2) {
        dslModemServer.fillBundles(l, l2);
    }

    public static void postDelayedMessage(DslModemServer dslModemServer, long why, long dataKind, long report, Object object) {
        dslModemServer.postDelayedMessage(why, dataKind, report, object);
    }

    public static List getPvcList() {
        return pvcList;
    }

    public static ArrayList getPvcBundles(DslModemServer dslModemServer) {
        return dslModemServer.pvcBundles;
    }
}
