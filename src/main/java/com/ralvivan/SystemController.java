/*
 * Controls the device's hardware: it powers functions by writing sysfs GPIO nodes, runs the
 * barcode scanner through its own sysfs control files, and sends Ethernet, DHCP and PPPoE commands
 * to a local protocol service through ProtocolClient. Each PowerFunction holds a state for every
 * GpioPin and a process mutex. takeEffectOn checks the PowerRule compatibility table against the
 * functions whose mutex is locked, claims its own mutex, then drives its pins. takeEffectOff
 * lowers only the pins that no other active function needs, then releases the mutex. Every check
 * and claim runs inside the shared FunctionLockFile, a fair reentrant lock paired with an
 * exclusive file lock, so that the read-check-claim steps are serialized. Pin readings come from a
 * /d/gpio snapshot that refreshGpioStatus must have taken within the last three seconds.
 */
package com.ralvivan;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.BaseController.GpioPin.PinState;
import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class SystemController extends BaseController {
    /**
     * Log tag used through getTag() by the locker and by the PowerFunction log lines.
     */
    public static final String TAG = "com.ralvivan.vl0";

    public static String getTag() {
        return TAG;
    }

    /**
     * The one shared locker: every PowerFunction query and state change takes it through
     * getLocker(), so all of them serialize on its single ReentrantLock and file lock.
     */
    public static final SystemController.FunctionLockFile LOCKER = new SystemController.FunctionLockFile();

    public static SystemController.FunctionLockFile getLocker() {
        return LOCKER;
    }

    /**
     * Scanner handle returned by getBarcodeScannerHandle. Power and trigger are driven by writing
     * "on" or "off" to the scanner's sysfs nodes, and claiming the scanner goes through
     * PowerFunction.Barcode.
     */
    public DeviceController.BarcodeScanner pinControl = new DeviceController.BarcodeScanner() {
        // Tracks whether the start-scan node may still be on. It starts true, so the first
        // startScan writes "off" before it writes "on".
        public boolean scanEnabled = true;

        // Fixed settings for a pin-triggered scanner: the trigger type reports as unchangeable,
        // setTriggerType throws, and save has nothing to store.
        public DeviceController.BarcodeScanner.ScannerSettings triggerControl = new DeviceController.BarcodeScanner.ScannerSettings() {
            @Override
            public DeviceController.BarcodeScanner.TriggerType getTriggerType() {
                return DeviceController.BarcodeScanner.TriggerType.TriggerByPin;
            }

            @Override
            public void setTriggerType(DeviceController.BarcodeScanner.TriggerType mode) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean isTriggerTypeChangeable() {
                return false;
            }

            @Override
            public void save() {
            }
        };

        @Override
        public DeviceController.BarcodeScanner.ScannerSettings getSettings() {
            return triggerControl;
        }

        @Override
        public boolean isLocked() {
            return PowerFunction.Barcode.isLocked();
        }

        @Override
        public Set<DeviceController.TestType> obtain() {
            // Obtains Barcode as a side effect; the returned set is empty only when it is claimed.
            if (!PowerFunction.Barcode.obtain()) {
                Set<DeviceController.TestType> collided = new HashSet<DeviceController.TestType>(
                        SystemController.this.checkFunctionCollisions(DeviceController.TestType.Barcode));
                // Barcode can fail to obtain while no obtained function collides with it, for
                // instance when tryLock(0) on its mutex fails. Barcode itself is then reported, so
                // a failure never comes back as an empty set.
                if (collided.isEmpty()) collided.add(DeviceController.TestType.Barcode);
                return collided;
            }
            return new HashSet<DeviceController.TestType>();
        }

        @Override
        public void powerOff() {
            // Cutting power also sets scanEnabled, so the next startScan first writes "off" to the
            // start node.
            FileUtil.writeFile("off", "/sys/devices/soc/soc:scan_se955/power_status");
            scanEnabled = true;
        }

        @Override
        public void powerOn() {
            // The start node is set to "off" before power returns, so the scanner does not begin
            // scanning as it powers up.
            stopScan();
            FileUtil.writeFile("on", "/sys/devices/soc/soc:scan_se955/power_status");
        }

        @Override
        public void release() {
            PowerFunction.Barcode.release();
        }

        @Override
        public void stopScan() {
            FileUtil.writeFile("off", "/sys/devices/soc/soc:scan_se955/start_scan");
            scanEnabled = false;
        }

        @Override
        public void startScan() {
            // If the start node may still be on, it is turned off and left for 20 ms, so the
            // following "on" write makes a fresh off-to-on change.
            if (scanEnabled) {
                stopScan();
                SystemClock.sleep(20);
            }
            FileUtil.writeFile("on", "/sys/devices/soc/soc:scan_se955/start_scan");
            scanEnabled = true;
        }

        @Override
        public int getBaudRate() {
            return 9600;
        }

        // Same port as getCableTesterSerialPortPath.
        @Override
        public String getSerialPortPath() {
            return "/dev/ttyHSL1";
        }
    };

    @Override
    public int getDeviceState() {
        return 0;
    }

    /**
     * Asks the local protocol service to disable Ethernet. An IOException from the request is
     * printed and reported as false; otherwise the service's isOk result is returned.
     * enableEthernet passes 20000 as the wait value where the other commands pass 10000.
     */
    private boolean disableEthernet() {
        try {
            OperateBean lBean = new OperateBean();
            lBean.setType(CommandCode2.disableEthernet);
            OperateResultBean lResultBean = ProtocolClient.request(lBean, OperateResultBean.class, 10000);
            return lResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean enableEthernet() {
        try {
            OperateBean lBean = new OperateBean();
            lBean.setType(CommandCode2.enableEthernet);
            OperateResultBean lResultBean = ProtocolClient.request(lBean, OperateResultBean.class, 20000);
            return lResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * requestDhcp, stopDhcp and stopPppoe follow the same request pattern with the startDHCP,
     * stopDHCP and stopPPPoE command codes.
     */
    private boolean requestDhcp() {
        LogUtil.info("SystemCtlMSM8937HisenseSt327V4", "stopAllDhcpProcess in");
        try {
            OperateBean lBean = new OperateBean();
            lBean.setType(CommandCode2.startDHCP);
            OperateResultBean lResultBean = ProtocolClient.request(lBean, OperateResultBean.class, 10000);
            return lResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean stopDhcp() {
        LogUtil.info("SystemCtlMSM8937HisenseSt327V4", "stopAllDhcpProcess in");
        try {
            OperateBean lBean = new OperateBean();
            lBean.setType(CommandCode2.stopDHCP);
            OperateResultBean lResultBean = ProtocolClient.request(lBean, OperateResultBean.class, 10000);
            return lResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean stopPppoe() {
        LogUtil.info("SystemCtlMSM8937HisenseSt327V4", "stopAllDhcpProcess in");
        try {
            OperateBean lBean = new OperateBean();
            lBean.setType(CommandCode2.stopPPPoE);
            OperateResultBean lResultBean = ProtocolClient.request(lBean, OperateResultBean.class, 10000);
            return lResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads only the GPS provider's enabled flag from LocationManager; other location providers
     * are not considered.
     */
    @TargetApi(19)
    public boolean isGpsEnabled(Context paramContext) {
        LocationManager lm = (LocationManager) paramContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gps;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int getPppoeError() {
        return super.getPppoeError();
    }

    @Override
    public void startNetcard() {
        // The boolean result is dropped, so callers get no failure signal.
        enableEthernet();
    }

    /**
     * Maps the TestType back to its PowerFunction, gathers the obtained functions that PowerRule
     * forbids alongside it, and returns their TestTypes. Example: with Pon obtained, asking for
     * Barcode returns {Pon}, because the Barcode row holds 0 in the Pon column. An empty result
     * means that no obtained function conflicts, or that the function is already locked by this
     * process.
     */
    @Override
    public Set<DeviceController.TestType> checkFunctionCollisions(DeviceController.TestType theFunctionToTest) {
        final Set<DeviceController.TestType> sourcedFunctions = new HashSet<>();
        for (PowerFunction f : PowerFunction.values()) {
            if (PowerFunction.getStatementedFunction(f) == theFunctionToTest) {
                for (PowerFunction o : PowerFunction.findCollidingFunctions(f)) {
                    sourcedFunctions.add(PowerFunction.getStatementedFunction(o));
                }
            }
        }
        return Collections.unmodifiableSet(sourcedFunctions);
    }

    @Override
    public void gpioCpu2On() {
        // Drives XT_GPIO_CPU2 high directly, without obtaining any PowerFunction or checking for
        // collisions; powerOffGpioCpu2 is the matching call.
        GpioPin.XT_GPIO_CPU2.setValue(true);
    }

    @Override
    public void powerOnTelephone1() {
        // Applies TelePhone's table to every pin except XT_GPIO_CPU2. XT_ADSL_EN, XT_OUT_5V_EN,
        // XT_TRACKER_EN and XT_VBAT_OUT_EN go high, and XT_ID_GPIO2 and XT_TRACKER_POWER_EN go
        // low. It neither claims TelePhone nor checks for collisions; powerOnTelephone0 is the
        // path that claims it.
        PowerFunction.takeEffectOffPartial(PowerFunction.TelePhone);
    }

    public void isActive() {
        // Lowers the pins that only Route holds high, then releases Route's mutex; no result is
        // returned.
        PowerFunction.Route.takeEffectOff();
    }

    @Override
    public void startDhcp() {
        LogUtil.info("SystemCtlMSM8937HisenseSt327V4", "startDHCP in");
        // DHCP is stopped first so the request starts a fresh run; neither result is checked.
        stopDhcp();
        requestDhcp();
    }

    /**
     * Takes the first output line of cat /data/aimInfo, after skipping leading lines that echo the
     * command, and parses it as "user <name> password <secret>". The keywords match
     * case-insensitively, and any run of whitespace counts as one separator. Example: "User
     * u1\tPassword p1" gives {"u1","p1"}. It returns null for no output, a missing keyword or a
     * token count other than four. Leading whitespace also gives null, because " user u1 password
     * p1" splits into five tokens with an empty first one.
     */
    @Override
    public String[] getPppoeCredentials() {
        String[] result = new String[]{"", ""};
        List<String> ret = ShellExecutor.execute("cat /data/aimInfo");
        while (ret.size() > 0 && ret.get(0).contains("cat /data/aimInfo")) ret.remove(0);
        if (ret.size() == 0 || ret.get(0) == null) return null;
        String line = ret.get(0);
        if (!line.toUpperCase().contains("user".toUpperCase())) return null;
        line = line.replaceAll("\\s+", " ");
        String[] xs = line.split(" ");
        if (xs.length != 4) return null;
        if (xs[0].toLowerCase().equals("user".toLowerCase())) {
            result[0] = xs[1];
            if (xs[2].toLowerCase().equals("password".toLowerCase()))
                result[1] = xs[3];
            else return null;
        } else return null;
        return result;
    }

    public void stop() {
        // Claims Route and drives its pins. If a colliding function is obtained or the claim
        // fails, takeEffectOn throws IllegalStateException.
        PowerFunction.Route.takeEffectOn();
    }

    @Override
    public void clearState() {

    }

    @Override
    public void startLookfor() {
        PowerFunction.Lookfor.takeEffectOn();
    }

    /**
     * Broadcasts the close-GPS action and then rereads the provider at once. sendBroadcast returns
     * without waiting for receivers, so the result is whatever state the provider has at that
     * moment; openGps works the same way.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean closeGps(Context paramContext) {
        Intent localIntent = new Intent("senter.system.action.CLOSE_GPS");
        localIntent.addFlags(32);
        paramContext.sendBroadcast(localIntent);
        return !isGpsEnabled(paramContext);
    }

    @Override
    public void registerOnuListener(DeviceController.OnuPinType pinType) {
        // ONU3Pin claims and powers Onu, and ONU2Pin claims and powers Onu2Pin; takeEffectOn
        // throws IllegalStateException when the claim is refused. Onu2Pin appears in no PowerRule
        // row or column, so its collision check always finds nothing.
        switch (pinType) {
            case ONU3Pin:
                PowerFunction.Onu.takeEffectOn();
                break;
            case ONU2Pin:
                PowerFunction.Onu2Pin.takeEffectOn();
                break;
        }

    }


    @Override
    public void unregisterOnuListener(DeviceController.OnuPinType pinType) {
        // Lowers the pins that only the chosen ONU function holds high, then releases its mutex.
        switch (pinType) {
            case ONU3Pin:
                PowerFunction.Onu.takeEffectOff();
                break;
            case ONU2Pin:
                PowerFunction.Onu2Pin.takeEffectOff();
                break;
        }

    }

    @Override
    public String getPonSerialPortPath() {
        return "/dev/ttyHSL0";
    }

    @Override
    public String getCableTesterSerialPortPath() {
        return "/dev/ttyHSL1";
    }

    @Override
    public void telephoneOff() {
        PowerFunction.TelePhone.takeEffectOff();
    }

    @Override
    public void redLightOn() {
        PowerFunction.RedLight.takeEffectOn();
    }

    @Override
    public void initDevice() {
    }

    @Override
    public String getModelName() {
        return null;
    }

    @Override
    public void stopPppoeDial() {
        stopPppoe();
    }

    /**
     * Reports whether Xdsl's mutex is locked by any holder (isObtained), not only by this process.
     */
    public boolean resetState() {
        return PowerFunction.Xdsl.isObtained();
    }

    @Override
    public void resetDevice() {

    }

    public void startNetworkCard() {
        // Sends only the stopDHCP command; the Ethernet card itself is not enabled here.
        stopDhcp();
    }

    @Override
    public void powerOffFsm() {
        PowerFunction.Fsm.takeEffectOff();
    }

    @Override
    public void powerOnDmm() {
        PowerFunction.Dmm.takeEffectOn();
    }

    @Override
    public String getTelephoneSerialPortPath() {
        return getPonSerialPortPath();
    }

    @Override
    public void powerOffModem() {
        PowerFunction.Xdsl.takeEffectOff();
    }

    @Override
    public void powerOnFsm() {
        PowerFunction.Fsm.takeEffectOn();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean openGps(Context paramContext) {
        Intent localIntent = new Intent("senter.system.action.OPEN_GPS");
        localIntent.addFlags(32);
        paramContext.sendBroadcast(localIntent);
        return isGpsEnabled(paramContext);
    }

    @Override
    public void powerOffPon() {
        PowerFunction.Pon.takeEffectOff();
    }

    @Override
    public void powerOnModem() {
        PowerFunction.Xdsl.takeEffectOn();
    }

    @Override
    public void stopNetcard() {
        disableEthernet();
    }

    /**
     * Sends startPPPoE with the given account, using the largest wait value in this class. It
     * returns the service's message code rather than isOk, and -239 when the request throws
     * IOException.
     */
    @Override
    public int startPppoeDialWith(String userName, String password) {
        LogUtil.info("SystemCtlMSM8937HisenseSt327V4", "startPPPoE in");
        try {
            OperateBean lBean = new OperateBean();
            lBean.setType(CommandCode2.startPPPoE);
            lBean.setPppoeAccount(new InnerPPPoEAccount(userName, password));
            OperateResultBean lResultBean = ProtocolClient.request(lBean, OperateResultBean.class, 100000);
            return lResultBean.getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
            return -239;
        }
    }

    @Override
    public void powerOnCableTester() {
        PowerFunction.CableTester.takeEffectOn();
    }

    @Override
    public void powerOffGpioCpu2() {
        GpioPin.XT_GPIO_CPU2.setValue(false);
    }

    @Override
    public void powerOffCableTester() {
        PowerFunction.CableTester.takeEffectOff();
    }

    /**
     * Property read by disableDhcpProp; DHCP_PROP_VALUE_DISABLE is the value it writes.
     */
    public static final String DHCP_PROP_NAME = "persist.ethdhcp.enabled";
    public static final String DHCP_PROP_VALUE_DISABLE = "0";

    public void disableDhcpProp(Context context) {
        // setprop runs only when the trimmed value differs from "0", so once the property is set,
        // later calls skip the shell command.
        String prop_value = SystemProps.getSysProp(DHCP_PROP_NAME).trim();
        if (!DHCP_PROP_VALUE_DISABLE.equals(prop_value)) {
            ShellExecutor.execute("setprop " + DHCP_PROP_NAME + "  " + DHCP_PROP_VALUE_DISABLE);
        }
    }

    @Override
    public boolean hasPrivateStorageFile() {
        // True while either ONU function's mutex is locked by any holder.
        return PowerFunction.Onu2Pin.isObtained() || PowerFunction.Onu.isObtained();
    }

    @Override
    public void stopLookfor() {
        PowerFunction.Lookfor.takeEffectOff();
    }

    @Override
    public void powerOnTelephone0() {
        // takeEffectOn only claims TelePhone here, because it skips pin writes for the Telephone
        // test type. takeEffectOnPartial then drives just XT_GPIO_CPU2, which TelePhone marks l,
        // so that pin goes high. powerOnTelephone1 sets the other TelePhone pins.
        PowerFunction.TelePhone.takeEffectOn();
        PowerFunction.takeEffectOnPartial(PowerFunction.TelePhone);
    }

    @Override
    public void powerOnPon() {
        PowerFunction.Pon.takeEffectOn();
    }

    @Override
    public void powerOffDmm() {
        PowerFunction.Dmm.takeEffectOff();
    }

    @Override
    public DeviceController.BarcodeScanner getBarcodeScannerHandle() {
        return pinControl;
    }

    @Override
    public void powerOffRedLight() {
        PowerFunction.RedLight.takeEffectOff();
    }

    /**
     * Sysfs GPIO nodes under xt_dev. Writes go to each node file, while most reads come from the
     * cached /d/gpio snapshot. Declaration order matters: PowerFunction indexes values() by
     * position, and index 5 is XT_GPIO_CPU2.
     */
    public enum GpioPin implements BaseController.GpioPin {
        XT_OUT_5V_EN("/sys/devices/soc/soc:xt_dev/", "xt_out_5v_en"),
        XT_ID_GPIO2("/sys/devices/soc/soc:xt_dev/", "xt_id_gpio2"),
        XT_ADSL_EN("/sys/devices/soc/soc:xt_dev/", "xt_adsl_en"),
        XT_TRACKER_EN("/sys/devices/soc/soc:xt_dev/", "xt_tracker_en"),
        XT_VBAT_OUT_EN("/sys/devices/soc/soc:xt_dev/", "xt_vbat_out_en"),
        XT_GPIO_CPU2("/sys/devices/soc/soc:xt_dev/", "xt_gpio_cpu2"),
        XT_GPIO_REDLIGHT("/sys/devices/soc/soc:xt_dev/", "xt_gpio_redlight"),
        XT_GPIO_CPU1("/sys/devices/soc/soc:xt_dev/", "xt_gpio_cpu1"),
        XT_DSL_VBAT_EN("/sys/devices/soc/soc:xt_dev/", "xt_dsl_vbat_en"),
        XT_GPIO_SWITCH("/sys/devices/soc/soc:xt_dev/", "xt_gpio_switch"),
        XT_TRACKER_POWER_EN("/sys/devices/soc/soc:xt_dev/", "xt_tracker_power_en"),
        XT_ID_GPIO1("/sys/devices/soc/soc:xt_dev/", "xt_id_gpio1"),
        XT_ID_5V_EN("/sys/devices/soc/soc:xt_dev/", "xt_id_5v_en"),
        ;

        /**
         * Bare node name, used as the substring searched for in the /d/gpio lines.
         */
        public final String gpioNodeName;

        private GpioPin(String baseNodeStr, String gpioNodeName) {
            this.identificationByName = baseNodeStr + gpioNodeName;
            this.gpioNodeName = gpioNodeName;
        }

        /**
         * Full sysfs path, base directory plus node name, used for both reads and writes.
         */
        public final String identificationByName;

        /**
         * gpio在应用程序中的标识
         *
         * @return
         */
        @Override
        synchronized public String getIdentification() {
            return identificationByName;
        }

        /**
         * Reads the node file directly and compares its content with aim, ignoring case. A blank
         * aim throws rather than matching an empty read.
         */
        private synchronized boolean matchesState(String aim) {
            if (TextUtils.isEmpty(aim)) {
                throw new IllegalArgumentException("aim can't be null or blank");
            }
            return aim.equalsIgnoreCase(FileUtil.readFile(getIdentification()));
        }

        /**
         * @param gpio_name 连接点的管脚名字
         * @return true表示高电平false表示低电平
         */
        public boolean isHighPin(String gpio_name) {

            // The snapshot must have been refreshed within the last 3000 ms of elapsedRealtime.
            // Before the first refresh the update time is 0, so any call made after 3 s of uptime
            // throws. The check applies even to the three pins that are read directly below.
            if ((SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime) > 3000) {
                throw new IllegalStateException("please update gpio status info first");
            }
            // These three pins are read from their own node rather than from the snapshot, and "1"
            // means high.
            if (this == XT_DSL_VBAT_EN || this == XT_TRACKER_POWER_EN || this == XT_TRACKER_EN) {
                // true → 高电平；false→低电平
                return matchesState("1");
            } else {
                // Uses the GpioPin.class monitor, the same one as the static synchronized
                // refreshGpioStatus, so this scan never sees the list while it is being rebuilt.
                synchronized (GpioPin.class) {
                    for (int i = 0; i < gpioStatusInfo.size(); i++) {
                        String m = gpioStatusInfo.get(i);
                        // A pin is high when any snapshot line contains its name and ends with
                        // "hi". No match, including an empty snapshot, reads as low.
                        if (!TextUtils.isEmpty(m) && m.contains(gpio_name) && m.endsWith("hi")) {
                            LogUtil.verbose("SDK GPIO",
                                    "GPIO [" + gpio_name + "] is hi"
                            );
                            return true;
                        }

                    }
                }

                LogUtil.verbose("SDK GPIO",
                        "GPIO [" + gpio_name + "] is lo"
                );
                return false;
            }
        }

        /**
         * Filtered /d/gpio lines, rebuilt by refreshGpioStatus and read under the GpioPin.class
         * monitor.
         */
        public static final List<String> gpioStatusInfo = new ArrayList<>();
        /**
         * elapsedRealtime of the last refresh, checked by isHighPin; it stays 0 until the first
         * refresh.
         */
        public static long gpioStatusInfoUpdateTime;

        /**
         * Rebuilds the snapshot from the debugfs /d/gpio listing, split by the platform line
         * separator, with "\r\n" used if that property is absent. The update time is stamped after
         * the list is filled.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public static synchronized void refreshGpioStatus() {
            gpioStatusInfo.clear();
            String cmd = "/d/gpio";
            String string = FileUtil.readFile(cmd);
            String lineSep = System.getProperty("line.separator");
            lineSep = lineSep == null ? "\r\n" : lineSep;
            String[] lines = string.split(Objects.requireNonNull(lineSep));
            for (String line : lines) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                //根据字符串的内容筛选来去掉一些无用数据
                if ((line.contains("(xt_") || line.contains("scan")) &&
                        (line.contains("lo") || line.contains("hi"))) {
                    // Kept lines are trimmed, so endsWith("hi") in isHighPin still matches when a
                    // line has trailing spaces.
                    gpioStatusInfo.add(line.trim());
                }
            }
            gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();

        }

        @Override
        synchronized public void setValue(boolean value) {

            // XT_VBAT_OUT_EN is never driven low: a false write is dropped silently, so
            // powerOffUnused leaves that pin high.
            if (this == XT_VBAT_OUT_EN && !value) return;
            FileUtil.writeFile(value ? "1" : "0", getIdentification());

        }


        /**
         * Goes through isHighPin, so it also throws IllegalStateException unless refreshGpioStatus
         * ran within the last 3 s.
         */
        @Override
        synchronized public Boolean isEnabled() {
            return isHighPin(gpioNodeName);

        }
    }

    /**
     * A fair ReentrantLock orders the threads of this process, and an exclusive FileChannel lock
     * on LOCK_FILE orders processes that use the same file. Only the outermost lock and unlock
     * touch the file; nested calls only change the hold count, which lets PowerFunction methods
     * call one another while holding it.
     */
    public static final class FunctionLockFile {
        public static final File LOCK_FILE = FileUtil.file("/data2/sdk/FunctionPowerStatementCheck");
        public static final ReentrantLock LOCK = new ReentrantLock(true);
        /**
         * fileStream and fileChannel stay open between holds and are reused. fileLock is non-null
         * only during an outermost hold. All three are touched only by the thread holding LOCK.
         */
        public FileOutputStream fileStream;
        public FileChannel fileChannel;
        public FileLock fileLock;

        public FunctionLockFile() {
            ensureLockFile();
        }

        /**
         * Creates the directory and file through shell commands when they are missing, and resets
         * owner and mode when the file is not writable. The results of these commands are not
         * checked, so a later open can still fail, and lock() then retries.
         */
        public static void ensureLockFile() {
            if (!LOCK_FILE.exists()) {
                ShellExecutor.execute("mkdir -p " + LOCK_FILE.getParent());
                ShellExecutor.execute("touch " + LOCK_FILE);
            }
            if (!LOCK_FILE.canWrite()) {
                ShellExecutor.execute("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
                ShellExecutor.execute("chmod 755 /data2/sdk");
                ShellExecutor.execute("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
            }
        }

        public void lock() {
            LogUtil.info(getTag(), "CheckLocker lock:");
            LOCK.lock();
            // Only the first hold takes the file lock; reentrant calls return after LOCK.lock().
            if (LOCK.getHoldCount() == 1) {
                if (fileLock != null) throw new IllegalStateException("fileLock!=null");
                // FileChannel is an interruptible channel, so a pending interrupt would make
                // lock() fail and close the channel. The flag is therefore cleared first and
                // restored once the file lock is held.
                boolean interrupted = Thread.interrupted();
                try {
                    while (true) {
                        try {

                            if (fileStream == null) {
                                fileStream = new FileOutputStream(LOCK_FILE);
                            }
                            if (fileChannel == null || !fileChannel.isOpen()) {
                                fileChannel = fileStream.getChannel();
                            }
                            // Blocks until no other holder has an exclusive lock on the file.
                            fileLock = fileChannel.lock();
                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // the file lock was not taken: drop the handles, remember interrupts and retry
                        if (fileLock == null) {
                            // After a failure the file is recreated if needed, and both handles
                            // are closed and dropped so the next pass opens a fresh stream. An
                            // interrupt that arrived meanwhile is cleared and remembered. The loop
                            // has no retry limit.
                            ensureLockFile();
                            if (Thread.interrupted()) {
                                interrupted = true;
                            }
                            try {
                                if (fileChannel != null) fileChannel.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            fileChannel = null;
                            try {
                                if (fileStream != null) fileStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            fileStream = null;
                        }
                    }
                } finally {
                    // fileLock is still null here only when something other than an IOException
                    // left the loop; the handles are then closed and the interrupt flag is cleared
                    // before the exception propagates.
                    if (fileLock == null) {
                        ensureLockFile();
                        Thread.interrupted();
                        try {
                            if (fileChannel != null) fileChannel.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fileChannel = null;
                        try {
                            if (fileStream != null) fileStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fileStream = null;
                    }
                }
            }
        }

        public void unlock() {
            LogUtil.info(getTag(), "CheckLocker release:");
            // The calling thread must hold LOCK, and lock and unlock must come in pairs; otherwise
            // IllegalStateException is thrown.
            if (!LOCK.isLocked()) throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            if (!LOCK.isHeldByCurrentThread())
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            // The file lock is released only when the last hold ends, with release repeated until
            // the lock reports invalid; LOCK itself is released after that.
            if (LOCK.getHoldCount() == 1) {
                if (fileLock != null) {
                    while (fileLock.isValid()) {
                        try {
                            fileLock.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    fileLock = null;
                }
            }
            LOCK.unlock();

        }
    }

    /**
     * One entry per powered function: its TestType, the state it needs on every GpioPin, and a
     * process mutex whose lock marks the function as obtained. Pin states: l drives the pin high
     * ("1"), o drives it low, and x leaves it alone.
     */
    public enum PowerFunction {
        Pon(DeviceController.TestType.Pon,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.l, PinState.l,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                "Pon"
        ),
        CableTester(DeviceController.TestType.CableTester,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.l, PinState.l,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                "CableTester"
        ),
        RedLight(DeviceController.TestType.RedLight,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.l, PinState.x, PinState.l,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                "RedLight"
        ),
        Lookfor(DeviceController.TestType.Lookfor,
                PinState.o, PinState.l, PinState.l, PinState.o, PinState.o, PinState.x, PinState.x, PinState.l,
                PinState.x, PinState.x, PinState.l, PinState.x, PinState.x,
                "Lookfor"
        ),
        Xdsl(DeviceController.TestType.Xdsl,
                PinState.l, PinState.o, PinState.l, PinState.o, PinState.o, PinState.x, PinState.x, PinState.l,
                PinState.o, PinState.x, PinState.o, PinState.x, PinState.x,
                "Xdsl"
        ),
        Onu(DeviceController.TestType.Onu,
                PinState.l, PinState.x, PinState.l, PinState.x, PinState.x, PinState.x, PinState.x, PinState.l,
                PinState.l, PinState.x, PinState.x, PinState.x, PinState.x,
                "Onu"
        ),
        Onu2Pin(DeviceController.TestType.Onu2Pin,
                PinState.x, PinState.x, PinState.o, PinState.x, PinState.x, PinState.x, PinState.x, PinState.l,
                PinState.l, PinState.x, PinState.x, PinState.x, PinState.x,
                "Onu2Pin"
        ),
        /**
         * Every pin is x, so Barcode's takeEffectOn and takeEffectOff change no GPIO; the scanner
         * is powered through its own sysfs node.
         */
        Barcode(DeviceController.TestType.Barcode,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                "Barcode"
        ),
        /**
         * takeEffectOn skips pin writes for this entry; the partial helpers drive its pins.
         */
        TelePhone(DeviceController.TestType.Telephone,
                PinState.o, PinState.l, PinState.l, PinState.l, PinState.l, PinState.x, PinState.x, PinState.l,
                PinState.x, PinState.x, PinState.o, PinState.x, PinState.x,
                "Telephone"
        ),
        Dmm(DeviceController.TestType.Dmm,
                PinState.o, PinState.l, PinState.l, PinState.l, PinState.l, PinState.x, PinState.x, PinState.l,
                PinState.x, PinState.x, PinState.o, PinState.x, PinState.x,
                "Dmm"
        ),
        Fsm(DeviceController.TestType.Fsm,
                PinState.l, PinState.x, PinState.l, PinState.x, PinState.l, PinState.x, PinState.x, PinState.l,
                PinState.l, PinState.x, PinState.x, PinState.x, PinState.x,
                "Fsm"
        ),
        Route(DeviceController.TestType.Route,
                PinState.x, PinState.x, PinState.l, PinState.x, PinState.x, PinState.x, PinState.x, PinState.l,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                "Route"
        );


        /**
         * The TestType that controller methods such as checkFunctionCollisions use to find this
         * entry; each entry has a distinct one.
         */
        public final DeviceController.TestType statementedFunction;
        /**
         * Holds exactly one state per GpioPin, which the constructor enforces.
         */
        public final Map<GpioPin, PinState> pinsStates = new HashMap<>();
        /**
         * Named "FunctionPowerStatementFlag." plus the function name; isObtained, isLocked, obtain
         * and release all query its lock state.
         */
        public final Mutex.ProcessMutex __protectionMutex;

        public static DeviceController.TestType getStatementedFunction(PowerFunction f) {
            return f.statementedFunction;
        }

        /**
         * takeEffectOnPartial applies only XT_GPIO_CPU2, and takeEffectOffPartial applies every
         * other pin, both with the l/o/x rule. Neither one claims the function or takes the
         * locker.
         */
        public static void takeEffectOnPartial(PowerFunction f) {
            f.applyBarrierPin();
        }

        public static void takeEffectOffPartial(PowerFunction f) {
            f.applyPinStates();
        }

        /**
         * Parameters are positional and stored under fixed GpioPin keys, so the values in each
         * entry must follow this parameter list, not the GpioPin declaration order. The second
         * parameter is stored under XT_ADSL_EN and the third under XT_OUT_5V_EN.
         */
        private PowerFunction(
                DeviceController.TestType statementedFunction,
                PinState id_gpio2,
                PinState power_out_5v,
                PinState adsl_en,
                PinState tracker_en,
                PinState gpio_cpu2,
                PinState gpio_redlight,
                PinState gpio_cpu1,
                PinState vbat_out_en,
                PinState dsl_vbat,
                PinState gpio_switch,
                PinState tracker_power_en,
                PinState id_5v_en,
                PinState id_gpio1,
                String functionName
        ) {

            this.statementedFunction = statementedFunction;
            pinsStates.put(GpioPin.XT_ID_GPIO2, id_gpio2);
            pinsStates.put(GpioPin.XT_ADSL_EN, power_out_5v);
            pinsStates.put(GpioPin.XT_OUT_5V_EN, adsl_en);
            pinsStates.put(GpioPin.XT_TRACKER_EN, tracker_en);
            pinsStates.put(GpioPin.XT_GPIO_CPU2, gpio_cpu2);
            pinsStates.put(GpioPin.XT_GPIO_REDLIGHT, gpio_redlight);
            pinsStates.put(GpioPin.XT_GPIO_CPU1, gpio_cpu1);
            pinsStates.put(GpioPin.XT_VBAT_OUT_EN, vbat_out_en);
            pinsStates.put(GpioPin.XT_DSL_VBAT_EN, dsl_vbat);
            pinsStates.put(GpioPin.XT_GPIO_SWITCH, gpio_switch);
            pinsStates.put(GpioPin.XT_TRACKER_POWER_EN, tracker_power_en);
            pinsStates.put(GpioPin.XT_ID_5V_EN, id_5v_en);
            pinsStates.put(GpioPin.XT_ID_GPIO1, id_gpio1);
            this.__protectionMutex = new Mutex.ProcessMutex("FunctionPowerStatementFlag." + functionName);
            // Catches a GpioPin that has no key here: the map would then have fewer entries than
            // there are pins.
            if (pinsStates.size() != GpioPin.values().length) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Returns the functions that PowerRule marks incompatible (false) with f and whose mutex
         * is currently locked. Example: with CableTester obtained, Barcode collides with it,
         * because the Barcode row holds 0 in the CableTester column. Pairs marked compatible, or
         * with no rule, are ignored.
         */
        public static Set<PowerFunction> findCollidingFunctions(PowerFunction f) {
            Set<PowerFunction> collided = new HashSet<>();
            try {
                getLocker().lock();
                // A function this process already holds is never refused by the collision check.
                if (f.isLocked()) return Collections.unmodifiableSet(new HashSet<PowerFunction>());
                // Copy of f's compatibility row. A function with no rules, such as Onu2Pin, gets
                // an empty row and never collides.
                Map<PowerFunction, Boolean> infoOfF = new HashMap<PowerFunction, Boolean>(PowerRule.getInfo().get(f));
                for (PowerFunction safely : infoOfF.keySet()) {
                    Boolean type = infoOfF.get(safely);
                    if (type == null) continue;
                    // Only pairs marked incompatible go on. Self entries count too: Pon's own rule
                    // is 0, so a Pon mutex locked elsewhere makes Pon collide with itself.
                    if (type) continue;
                    if (safely == f && safely.isLocked()) {
                        continue;
                    }


                    // isObtained asks isLocked rather than isLockedHere, so a lock this process
                    // does not hold also counts as a collision.
                    if (safely.isObtained()) {
                        collided.add(safely);
                    }
                }
            } finally {
                getLocker().unlock();
            }
            return Collections.unmodifiableSet(collided);
        }

        public static Set<PowerFunction> getActiveFunctions() {
            // Every function whose mutex reports locked, by this process or not; each isObtained
            // call takes the locker.
            Set<PowerFunction> active = new HashSet<>();
            for (final PowerFunction p : values()) {
                if (p.isObtained()) {
                    active.add(p);
                }
            }
            return Collections.unmodifiableSet(active);
        }

        // only the pin at index 5 (XT_GPIO_CPU2)
        private void applyBarrierPin() {
            // The loop visits every position but acts only at index 5, so which pin this drives
            // depends on the GpioPin declaration order.
            int pinsLength = GpioPin.values().length;
            for (int i = 0; i < pinsLength; i++) {
                if (i != 5) {
                    continue;
                }
                final GpioPin pin = GpioPin.values()[i];
                final PinState state = pinsStates.get(pin);
                if (state == PinState.l) {
                    pin.setValue(true);
                } else if (state == PinState.o) {
                    pin.setValue(false);
                }
            }
        }

        // every pin except the one at index 5 (XT_GPIO_CPU2)
        private void applyPinStates() {
            // Same l/o/x rule as takeEffectOn, skipping XT_GPIO_CPU2; no claim is made and no
            // locker is taken.
            int pinsLength = GpioPin.values().length;
            for (int i = 0; i < pinsLength; i++) {
                if (i == 5) {
                    continue;
                }
                final GpioPin pin = GpioPin.values()[i];
                final PinState state = pinsStates.get(pin);

                if (state == PinState.l) {
                    pin.setValue(true);
                } else if (state == PinState.o) {
                    pin.setValue(false);
                }
            }
        }

        /**
         * Returns __protectionMutex.isLocked(). findCollidingFunctions and powerOffUnused use
         * it, while obtain and release go by isLockedHere.
         */
        public boolean isObtained() {
            try {
                getLocker().lock();
                return this.__protectionMutex.isLocked();
            } finally {
                getLocker().unlock();
            }
        }

        /**
         * Returns the mutex's isLockedByOthers result, read under the locker.
         */
        synchronized public boolean isHeldHere() {
            try {
                getLocker().lock();
                return this.__protectionMutex.isLockedByOthers();
            } finally {
                getLocker().unlock();
            }
        }

        /**
         * True only when this process holds the mutex (isLockedHere); obtain, release,
         * takeEffectOn and powerOffUnused all depend on it.
         */
        public boolean isLocked() {
            try {
                getLocker().lock();
                return this.__protectionMutex.isLockedHere();
            } finally {
                getLocker().unlock();
            }
        }

        /**
         * The enum constant's monitor and the locker keep the collision check and the claim from
         * interleaving with other claims made through the locker. If the mutex is already held
         * here, it returns true without locking again. Otherwise tryLock(0) does not wait, so a
         * mutex held elsewhere gives false.
         */
        synchronized public boolean obtain() {
            try {
                getLocker().lock();
                Set<PowerFunction> collided = findCollidingFunctions(this);
                if (collided.size() > 0) {
                    StringBuilder collidedNames = new StringBuilder();
                    for (PowerFunction obtaining : collided) {
                        collidedNames.append(" ").append(obtaining.name());
                    }
                    LogUtil.debug(getTag(), "obtain:" + statementedFunction.name() + " failed with collision :" + collidedNames);
                    return false;
                } else {
                    if (this.__protectionMutex.isLockedHere()) {
                        LogUtil.debug(getTag(), "obtain:" + statementedFunction.name() + " is locked here");
                        return true;
                    } else {
                        LogUtil.info(getTag(), "obtain:" + statementedFunction.name() + " is not locked here");
                        boolean reLocked = this.__protectionMutex.tryLock(0);
                        LogUtil.debug(getTag(), "obtain:" + statementedFunction.name() + " reLock success? " + reLocked);
                        return reLocked;
                    }
                }
            } finally {
                getLocker().unlock();
            }
        }

        /**
         * Unlocks only a mutex this process holds; otherwise the call does nothing.
         */
        synchronized public void release() {
            try {
                getLocker().lock();
                if (this.__protectionMutex.isLockedHere()) {
                    this.__protectionMutex.unlock();
                }
            } finally {
                getLocker().unlock();
            }
        }

        synchronized public void takeEffectOff() {
            try {
                getLocker().lock();
                LogUtil.debug(getTag(), "takeEffectOff:" + statementedFunction.name());
                // Pins are lowered before release, because powerOffUnused does nothing but print a
                // stack trace once the function is no longer locked here.
                powerOffUnused();
                release();
            } finally {
                getLocker().unlock();
            }

        }

        synchronized public void powerOffUnused() {
            try {
                getLocker().lock();
                // If the function is not held here, no pin is switched; the warning is printed
                // rather than thrown.
                if (!isLocked()) {
                    new IllegalStateException("function is not obtained here").printStackTrace();
                    return;
                }
                // Other functions whose mutex is locked, by any holder; this function is removed
                // so that its own l entries cannot keep a pin up.
                Set<PowerFunction> others = new HashSet<>(getActiveFunctions());
                others.remove(this);
                for (final GpioPin pin : GpioPin.values()) {
                    // a pin this function drives high is switched off unless another active function needs it high
                    if (pinsStates.get(pin) == PinState.l) {
                        use:
                        {
                            boolean bunusedBright = true;
                            for (PowerFunction other : others) {
                                if (other.pinsStates.get(pin) == PinState.l) {
                                    bunusedBright = false;
                                    break use;
                                }
                            }
                            if (bunusedBright) {
                                // Example: turning Xdsl off while RedLight is active lowers
                                // XT_ID_GPIO2 and XT_OUT_5V_EN, but XT_VBAT_OUT_EN stays high
                                // because RedLight marks it l. Pins this function marks o or x are
                                // not touched when it switches off.
                                pin.setValue(false);
                            }
                        }
                    }


                }

            } finally {
                getLocker().unlock();

            }
        }

        /**
         * Claims the function first if it is not held here, throwing IllegalStateException when
         * obtain fails through a collision or a mutex held elsewhere. It then writes every l pin
         * high and every o pin low. Example: Pon drives XT_GPIO_CPU1 and XT_VBAT_OUT_EN high and
         * leaves every other pin alone.
         */
        synchronized public void takeEffectOn() {
            try {
                getLocker().lock();
                LogUtil.debug(getTag(), "takeEffectOn:" + statementedFunction.name());
                if (!isLocked()) {
                    if (!obtain()) {
                        throw new IllegalStateException();
                    }
                }


                // For the Telephone type only the claim happens here; takeEffectOnPartial and
                // takeEffectOffPartial write its pins.
                if (DeviceController.TestType.Telephone != statementedFunction) {
                    for (final GpioPin pin : GpioPin.values()) {
                        final PinState state = pinsStates.get(pin);
                        if (state == PinState.l) {
                            pin.setValue(true);
                        } else if (state == PinState.o) {
                            pin.setValue(false);
                        }

                    }
                }
            } finally {
                getLocker().unlock();
            }
        }

        /**
         * Compatibility of each function with the functions of {@code columns} in the static block:
         * 0 = may not be powered together, 1 = may be powered together, 8 = no rule.
         */
        public enum PowerRule {
            /**
             * Position i of each row refers to columns[i] in the static block. P1's last value is
             * Xdsl against itself: 0, so an Xdsl mutex locked elsewhere blocks Xdsl here.
             */
            P1(Xdsl, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0),
            P2(Lookfor, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0),
            P3(Dmm, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0),
            P4(TelePhone, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 0),
            P5(RedLight, 8, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1),
            P6(Pon, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1, 1),
            P7(CableTester, 8, 8, 8, 8, 0, 0, 1, 1, 1, 1, 1),
            P8(Onu, 8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 0),
            P9(Barcode, 8, 8, 8, 1, 0, 0, 1, 0, 0, 1, 1),
            P10(Fsm, 8, 8, 0, 0, 1, 1, 1, 0, 0, 1, 0),
            P11(Route, 8, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0);

            /**
             * For each function, a map to its compatibility with other functions; built once and
             * unmodifiable at both levels.
             */
            public static final Map<PowerFunction, Map<PowerFunction, Boolean>> info;

            public static synchronized Map<PowerFunction, Map<PowerFunction, Boolean>> getInfo() {
                return info;
            }

            static {
                Map<PowerFunction, Map<PowerFunction, Boolean>> workInfo = new HashMap<>();
                // Column order shared by every row. A row longer than these eleven entries would
                // throw ArrayIndexOutOfBoundsException during class initialization.
                PowerFunction[] columns = {Route, Fsm, Barcode, Onu, CableTester, Pon, RedLight, TelePhone, Dmm,
                        Lookfor, Xdsl};
                // Every function gets a row, even one with no rules such as Onu2Pin, so the lookup
                // in findCollidingFunctions never returns null.
                for (PowerFunction p : PowerFunction.values()) {
                    workInfo.put(p, new HashMap<PowerFunction, Boolean>());
                }
                for (PowerRule rule : PowerRule.values()) {
                    PowerFunction source = rule.functionPowerStatement;
                    int[] ruleArray = rule.pinRules;
                    for (int i = 0; i < ruleArray.length; i++) {
                        int piece = ruleArray[i];
                        Boolean map;
                        // Only 0, 1 and 8 are allowed; any other value throws
                        // IllegalArgumentException during class initialization.
                        if (piece == 0) {
                            map = false;
                        } else if (piece == 1) {
                            map = true;
                        } else if (piece == 8) {
                            continue;
                        } else {
                            throw new IllegalArgumentException();
                        }
                        // Each value is written in both directions, and rows run in declaration
                        // order, so a later row overrides an earlier one for the same pair. P5
                        // gives RedLight 0 against Pon, but P6 then gives Pon 1 against RedLight,
                        // so the pair ends up compatible.
                        workInfo.get(source).put(columns[i], map);
                        workInfo.get(columns[i]).put(source, map);
                    }
                }
                for (PowerFunction map : PowerFunction.values()) {
                    workInfo.put(map, Collections.unmodifiableMap(workInfo.get(map)));
                }
                info = Collections.unmodifiableMap(workInfo);
            }

            public final PowerFunction functionPowerStatement;

            /**
             * Raw 0/1/8 values, aligned position by position with columns.
             */
            public final int[] pinRules;

            PowerRule(PowerFunction functionPowerStatement, int... ruleArray) {
                this.functionPowerStatement = functionPowerStatement;
                this.pinRules = ruleArray;
            }

        }

    }


}
