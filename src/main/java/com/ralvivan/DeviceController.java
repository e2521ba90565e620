/*
 * Detects the device model from system properties, builds one shared controller for it, and picks
 * a model-specific DevicePlatform driver that the controller's methods forward to. Callers get the
 * controller through getInstance or detectInstance, which cache it in the static instance field.
 * The driver sits in a static field set by the constructor, so it stays null until a controller
 * has been built. Most public methods are one-line calls into that driver: some are guarded
 * against a null driver and some are not. The two traffic readers instead query the ppp interface
 * directly, through busybox shell commands or /proc/net/dev.
 */
package com.ralvivan;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.support.openapi.StNetMnger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 对外 提供的 SystemOper 接口
 */
public class DeviceController {
    /**
     * Tag used by startNetworkCard and stopNetworkCard when logging.
     */
    public static final String LOG_TAG = "SystemOper";

    /**
     * 型号
     */
    public enum DeviceModel {
        ST306B, ST307 ,ST317, ST327, ST327A,ST327V2,ST327V3,ST327V4,ST327V5,ST327V6;
    }

    /**
     * ONU 管脚类型（2PIN/3PIN）
     */
    public enum OnuPinType {
        ONU2Pin, ONU3Pin;
    }

    /**
     * 拨号状态
     */
    public enum DialState {
        /**
         * Codes run opposite to declaration order: code 1 is DialSuc and code 3 is NoDial.
         */
        NoDial(3),
        Dialing(2),
        DialSuc(1);
        public final int id;

        DialState(int id) {
            this.id = id;
        }

        /**
         * Any code outside 1..3 falls through the empty default and yields null, e.g. fromValue(0)
         * returns null.
         */
        public static DialState fromValue(int v) {
            switch (v) {
                case 1:
                    return DialSuc;
                case 2:
                    return Dialing;
                case 3:
                    return NoDial;
                default:

            }
            return null;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * 功能测试类型
     */
    public enum TestType {
        Route,
        Fsm,
        Dmm,
        Pon,
        Lookfor,
        RedLight,
        Xdsl,
        Onu,
        Onu2Pin,
        Telephone,
        CableTester,
        Barcode,
        Tdr,
        DuplexPon,
        Impedance
        ;
    }

    /**
     * Abstract scanner handle obtained from the active driver through getScanner, covering power,
     * scanning, the serial port path and baud rate, and trigger settings.
     */
    abstract public static class BarcodeScanner {
        public enum TriggerType {//扳机类型
            @Deprecated
            DefaultTriggerByPinXorU,
            TriggerByPin,

            MotorolaSE655,
            MotorolaSE955,
            HoneywellN3680,
            HoneywellN4313,
            NewLandEm3070,
            NewLandEm3096,
            MindeouE966,
            ZebraEm1350,
            HoneywellN6603,
            ZebraSe2100
            ;
        }//扫码头的触发类型

        public abstract boolean isLocked();

        public abstract ScannerSettings getSettings();

        public abstract Set<TestType> obtain();

        public abstract void powerOff();

        public abstract void powerOn();

        public abstract void release();

        public abstract int getBaudRate();

        public abstract String getSerialPortPath();

        public abstract void stopScan();

        public abstract void startScan();

        /**
         * setTriggerType declares IOException, so changing the trigger type can fail with an I/O
         * error that callers must handle.
         */
        public abstract static class ScannerSettings {
            public abstract TriggerType getTriggerType();

            public abstract void setTriggerType(TriggerType triggerType) throws IOException;

            public abstract boolean isTriggerTypeChangeable();

            public abstract void save();
        }
    }

    /**
     * Cached controller, assigned only by detectInstance after a model is recognised; a failed
     * detection leaves it null, so the next call runs detection again.
     */
    public static DeviceController instance = null;

    /**
     * Static and overwritten by every constructor call, so all controllers share the driver of the
     * most recently built one.
     */
    public static DevicePlatform driver;
    public DeviceModel model; //进程所在设备型号的类型

    public DeviceController(DeviceModel model) {
        this.model = model;
        // 按型号创建对应的驱动
        switch (model) {
            case ST306B:
            case ST307:
                driver = new Msm8625PowerControl();
                break;
            case ST317:
                driver = new Msm8625PowerControl();
                break;
            case ST327:
                driver = new SystemControl();
                break;
            case ST327A:
                driver = new FunctionPowerController();
                break;
            case ST327V2:
                driver = new FunctionPowerManager();
                break;
            case ST327V3:
                driver = new FunctionPowerController2();
                break;
            case ST327V4:
                driver = new SystemController();
                break;
            case ST327V5:
                driver = new PowerFunctionManager();
                break;
            case ST327V6:
                driver = new SenterPowerControl();
                break;
            default:
                driver = null;
                break;
        }
    }
    public static boolean isSenterDevice(){
        // Trims and upper-cases with the English locale, so the contains check does not depend on
        // the device's default locale.
        String brand=SystemProps.getSysProp("ro.product.brand").trim().toUpperCase(Locale.ENGLISH);
        return brand.contains("Senter".toUpperCase(Locale.ENGLISH));
    }
    public static void logUnknownModel() {
        LogUtil.error("SDK", "无法检测到当前运行的产品型号，请联系公司更新SDK");
        LogUtil.error("SDK", "Unable to detect the current product model,please contact company for updating the SDK");
    }

    /**
     * Runs the same detection as detectInstance, but turns an unrecognised model into a
     * RuntimeException instead of returning null.
     */
    public synchronized static DeviceController getInstance() {
        final DeviceController instance  = detectInstance();
        if (null == instance)
            throw new RuntimeException(new StringBuilder("Unable to detect the current product model,please contact company for updating the SDK").toString());
        return instance;
    }

    public static synchronized DeviceController detectInstance() {
        if (null == instance) {
            // The pt.label property takes priority; ro.product.name is read only when the label is
            // null or empty.
            final String systemType = SystemProps.getSysProp("pt.label");//利用设备标识 来区分不同的产品型号
            DeviceModel model = null;
            if (TextUtils.isEmpty(systemType)) {
                final String name=SystemProps.getSysProp("ro.product.name");
                // A missing name becomes an empty string, which matches no branch and ends in the
                // null return below.
                String deviceName=name==null?"":name.toUpperCase(Locale.ENGLISH);
                // Branch order matters: ST306B and ST307 use startsWith, the rest use contains,
                // and names with ST308 or ST309 are both treated as ST317.
                if (deviceName.startsWith("ST306B")) {
                    model = DeviceModel.ST306B;
                } else if (deviceName.startsWith("ST307")) {
                    model = DeviceModel.ST307;
                } else if (deviceName.contains("ST308")) {
                    model = DeviceModel.ST317;
                }else if(deviceName.contains("ST309")){
                    model = DeviceModel.ST317;
                }
                else if (deviceName.contains("ST317")) {
                    model = DeviceModel.ST317;
                }
                else if(deviceName.contains("PDA_")){
                    if(isSenterDevice()){
                        model = DeviceModel.ST327;
                    }

                } else if (deviceName.contains("ST327")) {
                    model = DeviceModel.ST327;
                }

            } else {
                // Example: label " st-p006 " becomes ST-P006, skips the ST-3 and ST-4 checks and
                // matches ST327V2.
                String label=systemType.trim().toUpperCase(Locale.ENGLISH);
                if (label.contains("ST-3")) {
                    model = DeviceModel.ST317;
                } else if (label.contains("ST-4")) {
                    model = DeviceModel.ST327;
                }
                else if(label.contains("ST-P005")){
                    model=DeviceModel.ST327A;
                }
                else if(label.contains("ST-P006")){
                    model=DeviceModel.ST327V2;
                }
                else if(label.contains("ST-P007")){
                    model=DeviceModel.ST327V3;
                }
                else if(label.contains("ST-P008")){
                    model=DeviceModel.ST327V4;
                }  else if(label.contains("ST-P009")){
                    model=DeviceModel.ST327V5;
                }
                else if(label.contains("ST-P010")){
                    model=DeviceModel.ST327V6;
                }
            }

            // Unrecognised device: the problem is logged and null is returned without caching
            // anything.
            if (model == null) {
                logUnknownModel();
                return  null;
            }
            instance = new DeviceController(model);
        }
        return instance;
    }

    /**
     * Like most wrappers below, this forwards to the shared driver without a null check; the
     * guarded ones return false or do nothing when driver is null.
     */
    public int getDeviceCode() {
        return driver.getDeviceState();
    }

    /**
     * Returns null when the driver reports a code outside 1..3; getStatusCode returns the raw code
     * instead.
     */
    public DialState getDialState() {
        return DialState.fromValue(driver.checkPppoeState());
    }

    public final String[] getEntries() {
        return driver.getPppoeCredentials();
    }

    /**
     * 获取当前设备型号
     */
    public DeviceModel getModel() {
        return this.model;
    }

    public void enable() {
        driver.powerOffGpioCpu2();
    }

    public void disable() {
        driver.gpioCpu2On();

    }

    public void reset() {
        driver.powerOffImpedance();
    }

    public void sleepAfterReset(long time) {
        driver.impedancePowerOn();
        // SystemClock.sleep blocks the calling thread for the full time and ignores interrupts, so
        // a long value stalls whichever thread calls this.
        SystemClock.sleep(time);
    }

    public boolean isReady(Context context) {
        // Guarded: returns false when there is no driver instead of throwing.
        return (driver != null) ? driver.checkPrivateStorageArea(context) : false;
    }

    public boolean isReady() {
        return (driver != null) ? driver.isReady() : false;
    }

    public boolean isActive() {
        return driver.isScreenActionNeeded();
    }

    public boolean isRunning() {
       return  (driver != null) ? (driver.hasPrivateStorageFile()): false;
    }

    public boolean isEnabled() {
        return driver.isTelephoneMicPowerNeeded();
    }

    public void start() {
        if (driver != null)
            driver.startLookfor();
    }

    public void flush() {
        driver.powerOffModem();
    }

    public void stop() {
        if (driver != null)
            driver.stopLookfor();
    }

    public void powerOnModem() {
        driver.powerOnModem();
    }

    public void configure(Context context, boolean stub) {
        driver.setNetcardPicState(context, stub);
    }

    public void setPinTypeIfReady(OnuPinType type) {
        // Both conditions must hold; with no driver, or when hasPrivateStorageFile is false, the
        // call is skipped without notice.
        if (driver != null && driver.hasPrivateStorageFile()) {
            driver.unregisterOnuListener(type);
        }
    }

    /**
     * 设置ONU的Pin类型
     *
     * @param type
     */
    public void setPinType(OnuPinType type) {
        if (driver != null) {
            // Forwards the caller's pin type; connect and unlock below always pass ONU3Pin
            // instead.
            driver.registerOnuListener(type);
        }
    }

    public boolean initialize(Context context) {
        return (driver != null) ? driver.hasPrivateStorage(context) : false;
    }

    public void clearBuffer() {
        driver.powerOffPon();
    }
/**
 * 并等待waitMillis毫秒
 *
 * @param waitMillis 等待毫秒数
 */
public void resetWithDelay(long waitMillis) {
    driver.powerOnPon();
    // Same blocking sleep as sleepAfterReset, taken right after the driver call.
    SystemClock.sleep(waitMillis);
}

    public String getFirmwareVersion() {
        return driver.getPonSerialPortPath();
    }

    public void applyConfig(Context context, boolean stub) {
        driver.setPppoePicState(context, stub);
    }

    public void connect() {
        // Always uses the 3-pin type and, unlike setPinTypeIfReady, does not check
        // hasPrivateStorageFile.
        if (driver!=null)
        driver.unregisterOnuListener(OnuPinType.ONU3Pin);
    }
    public void redLightPowerOff() {
        if (driver != null)
            driver.powerOffRedLight();
    }

    public void unlock() {
        if (driver != null)
            driver.registerOnuListener(OnuPinType.ONU3Pin);
    }

    public void redLightPowerOn() {
        if (driver != null)
            driver.redLightOn();
    }

    public void lock() throws IllegalAccessError {
        if (driver != null)
            driver.powerOffCableTester();
    }

    public void setParameter(String key, String value) {
        driver.setPppoeParams(key, value);
    }

    public void closeDevice() throws IllegalAccessError {
        if (driver != null)
            driver.powerOnCableTester();
    }

    public void resetState() {
        driver.startDhcp();
    }

    public String getVersion() {
        return driver.getCableTesterSerialPortPath();
    }

    /**
     * 启动网卡
     */
    public void startNetworkCard() {
        LogUtil.log(LOG_TAG, "startNetcard");
        driver.startNetcard();
    }

    public Set<TestType> getSupportedTests(TestType type) {
        return driver.checkFunctionCollisions(type);
    }

    public int matchVersion(String version, String upgrade) {
        return driver.startPppoeDialWith(version, upgrade);
    }

    /**
     * 获取设备当前的运行状态值，参见 {@link DialState}
     */
    public int getStatusCode() {
        return driver.checkPppoeState();
    }

    public boolean isSupported() {
        return driver.isEth0Powered();
    }

    public int getCode() {
        return driver.getPppoeError();
    }

    public void refresh() {
        driver.startPppoeDial();
    }

    /**
     * 关闭网卡
     */
    public void stopNetworkCard() {
        LogUtil.log(LOG_TAG, "stopNetcard");
        driver.stopNetcard();
    }

    /**
     * 判断是否 处于连接状态
     *
     * @return true:连接，false:未连接或驱动不存在
     */
    public boolean isConnected(Context context) {
        return (driver != null) ? driver.isPrivateStorageAvailable(context) : false;
    }

    public void syncState() {
        driver.stopPppoeDial();
    }

    public void resetEthernet() {
        // Calls FileUtil directly rather than the driver, so it works even when driver is null.
        FileUtil.NetCommands.Restarter.reset();
    }

    public void setDebugMode(boolean active) {
        driver.setTdrPower(active);
    }

    public void shutdown() {
        if (driver != null)
            driver.getBarcodeScannerHandle();
    }

    public int getCapability() {
        return driver.getTelephoneBaudRate();
    }

    public void powerOffDevice() throws IllegalAccessError {
        if (driver != null)
            driver.powerOffDmm();
    }

    public void discard() {
        if (driver != null)
            driver.powerOnDmm();
    }

    public void prepare() {
        driver.powerOnTelephone0();
    }

    public void calibrate() {
        driver.powerOnTelephone1();
    }

    public void sync() {
        if (driver != null)
            driver.telephoneOff();
    }

    public void startScan() {
        if (driver != null)
            driver.clearState();
    }

    public void powerOff() {
        driver.initDevice();

    }

    public String getModelName() {
        return driver.getTelephoneSerialPortPath();
    }

    public void close() {
        driver.resetDevice();
    }

    public String getSerial() {
        return driver.getModelName();
    }

    public void clearRoutes() {
        // Also goes through FileUtil rather than the driver.
        FileUtil.NetCommands.Restarter.clearRoutes();

    }

    public void enableFeature() throws IllegalAccessError {
        if (driver != null)
            driver.powerOffFsm();

    }

    public void disableFeature() throws IllegalAccessError {
        if (driver != null)
            driver.powerOnFsm();
    }

    public BarcodeScanner getScanner() {
        return driver.getBarcodeScannerHandle();
    }

    public File getLogFile() {
        // Unlike the other guarded methods, a missing driver is an error here: it throws
        // IllegalStateException instead of returning a default.
        if (driver != null)
            return driver.getPrivateFile();
        else throw new IllegalStateException();
    }

    /**
     * 通过 ifconfig 获取指定网络节点的收发字节数
     *
     * @param arg 网络节点
     * @return 收发的流量，无法获取时返回 null
     */
    public long[] getPppoeTrafficByNode(StNetMnger.NetworkNode arg) {
        // Null is rejected before the node name is put into the shell commands.
        if (null == arg)
            throw new IllegalArgumentException("node can't be null");
        final String name = arg.name();
        String[] cmd = new String[4];
        // tr -d deletes every character in the set b, y, t, e, s and colon, not the word; from "RX
        // bytes:1234 (1.2 KiB)  TX bytes:5678 (5.5 KiB)", awk field 2 "bytes:1234" becomes 1234.
        cmd[0] = "busybox ifconfig -a " + name + "|busybox grep 'RX bytes'|busybox awk '{print $2}'|busybox tr -d 'bytes:'";
        List<String> in = ShellExecutor.execute(cmd[0]);
        // Field 6 of that same line is "bytes:5678", which becomes the transmitted count 5678.
        cmd[1] = "busybox ifconfig -a " + name + "|busybox grep 'RX bytes'|busybox awk '{print $6}'|busybox tr -d 'bytes:'";
        List<String> out = ShellExecutor.execute(cmd[1]);
        // Only the first output line of each command is used; missing or empty output means no
        // readable counters.
        if (null == in || null == out || in.size() == 0 || out.size() == 0) {
            return null;
        }
        // Output containing "error" is taken to mean the interface is not connected.
        if (in.get(0).trim().contains("error") || out.get(0).trim().contains("error")) {
            final String msg = "检测到PPPOE 未 连接";
            LogUtil.log("网络检测", msg);
            return null;
        }
        try {
            // A non-numeric leftover makes Long.valueOf throw, which is also reported as not
            // connected; the array order is {received, transmitted}.
            long[] traffic = {Long.valueOf(in.get(0).trim()), Long.valueOf(out.get(0).trim())};
            LogUtil.log("网络检测", "检测到PPPOE 已 连接");
            return traffic;
        } catch (NumberFormatException nfe) {
            final String msg = "检测到PPPOE 未 连接";
            LogUtil.log("网络检测", msg);
            return null;
        }
    }

    /**
     * 从 /proc/net/dev 读取 ppp 接口的收发字节数
     */
    public long[] getPppoeTraffic() {

        final String[] results = FileUtil.readLines("/proc/net/dev");
        // Returns null both for an empty file and, at the end, when no line mentions ppp.
        if (0 == results.length) return null;
        for (String line : results) {
            // Only the first line containing ppp is used, e.g. ppp0 when several ppp interfaces
            // exist.
            if (line.contains("ppp")) {
                // After the colon come eight receive columns and then the transmit columns, so
                // index 0 is bytes received and index 8 is bytes sent; "ppp0: 1000 10 0 0 0 0 0 0
                // 2000 20" gives {1000, 2000}.
                line = line.split(":")[1].trim();
                // Runs of whitespace are collapsed first, so split(" ") yields exactly one token
                // per column.
                line = line.replaceAll("\\s+", " ");
                line = line.split(" ")[0] + " " + line.split(" ")[8];
                String[] items = line.split(" ");

                final String msg = "检测到PPPOE 已 连接";
                LogUtil.log("网络检测", msg);
                return new long[]{Long.valueOf(items[0]), Long.valueOf(items[1])};
            }
        }
        final String msg = "检测到PPPOE 未 连接";
        LogUtil.log("网络检测", msg);
        return null;
    }

}
