/*
 * Drives a device's test-function power lines through sysfs GPIO files and decides which functions
 * may be on together. Each PowerFunction holds a per-pin plan (write high, write low or leave)
 * over the thirteen GpioNode pins, plus a process mutex that marks who holds it. FunctionRelation
 * turns a compact 0/1/8 table into a symmetric conflict map. Claiming runs obtain, then
 * collidingWith, then a try-lock; powerOn writes pins after a successful claim, and powerOff
 * lowers pins no other active function needs before freeing the mutex. The claim, power and
 * release steps run under the shared FileCheckLocker. The controller methods map BaseController
 * calls onto these functions, a sysfs barcode scanner, local-service PPPoE/DHCP/Ethernet requests
 * and GPS broadcasts.
 */
package com.ralvivan;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.BaseController.GpioPin.PinState;
import com.ralvivan.DeviceController.BarcodeScanner;
import com.ralvivan.DeviceController.BarcodeScanner.ScannerSettings;
import com.ralvivan.DeviceController.BarcodeScanner.TriggerType;
import com.ralvivan.DeviceController.OnuPinType;
import com.ralvivan.DeviceController.TestType;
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

public class FunctionPowerController extends BaseController {
    /**
     * Tag passed to the LogUtil calls made by the power-function and lock code; the network
     * methods log under a separate literal tag.
     */
    public static final String logTag = "com.ralvivan.sl0";
    /**
     * Single shared instance used by the PowerFunction methods; building it at class load runs
     * ensureCheckFile, so the lock file and its directory are created or made writable before any
     * function is claimed.
     */
    public static final FileCheckLocker checkLocker = new FileCheckLocker();
    /**
     * Scanner handle driven through sysfs files of the scan_se955 device: power_status switches
     * the module and start_scan triggers a read, while ownership goes through the
     * PowerFunction.Barcode mutex, whose pin plan writes nothing.
     */
    public BarcodeScanner barcodeScanner = new BarcodeScanner() {
        // Set when start_scan was last written on, and also by powerOff; startScan uses it to
        // decide whether an off write and a 20 ms pause must come first. It starts true, so a
        // startScan before any powerOn or stopScan also writes off first.
        public boolean opened = true;
        // Fixed settings: the trigger is always pin-driven, cannot be changed, and save() has
        // nothing to persist.
        public ScannerSettings settings = new ScannerSettings() {
            @Override
            public TriggerType getTriggerType() {
                return TriggerType.TriggerByPin;
            }

            @Override
            public void setTriggerType(TriggerType triggerType) throws IOException {
                // Callers must check isTriggerTypeChangeable() first; any attempt to set the
                // trigger fails at run time.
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
        public boolean isLocked() {
            // Reports ownership of the Barcode function by the caller, not whether the scanner is
            // powered.
            return PowerFunction.Barcode.isLockedHere();
        }

        @Override
        public Set<TestType> obtain() {
            // An empty result means the Barcode function is now held here. On failure the set
            // names the test types whose active functions block it.
            boolean obtained = PowerFunction.Barcode.obtain();
            Set<TestType> rr=new HashSet<>();
            if (!obtained) {
                rr.addAll(FunctionPowerController.this.checkFunctionCollisions(TestType.Barcode));
                // When no table collision explains the failure (Barcode has no self entry, so
                // another holder of its mutex is not reported as a collision), Barcode itself is
                // returned, so a failed claim never yields an empty set.
                if (rr.isEmpty()) {
                    rr.add(TestType.Barcode);
                }
            }
            return rr;
        }

        @Override
        public void powerOff() {
            FileUtil.writeFile("off", "/sys/devices/soc.0/scan_se955.71/power_status");
            opened=true;
        }

        @Override
        public void powerOn() {
            // Resets start_scan to off and opened to false before power is applied, so the first
            // startScan after powerOn writes on without the extra off pulse.
            stopScan();
            FileUtil.writeFile("on", "/sys/devices/soc.0/scan_se955.71/power_status");
        }

        @Override
        public void release() {
            // Gives up the Barcode mutex only if held here; power_status is not touched, so power
            // is switched off separately.
            PowerFunction.Barcode.release();
        }

        @Override
        public void stopScan() {
            FileUtil.writeFile("off", "/sys/devices/soc.0/scan_se955.71/start_scan");
                opened=false;
        }

        @Override
        public void startScan() {
            // A scan that may still be active is ended first and given 20 ms, so each startScan
            // produces an off-then-on sequence on start_scan.
            if (opened) {
                stopScan();
                SystemClock.sleep(20);
            }
            FileUtil.writeFile("on", "/sys/devices/soc.0/scan_se955.71/start_scan");
            opened=true;
        }

        @Override
        public int getBaudRate() {
            // Fixed rate for the serial port returned by getSerialPortPath.
            return 9600;
        }

        @Override
        public ScannerSettings getSettings() {
            return settings;
        }

        @Override
        public String getSerialPortPath() {
            // Same node as getCableTesterSerialPortPath, so scanner and cable tester share
            // /dev/ttyHSL1.
            return "/dev/ttyHSL1";
        }
    };

    public static String getLogTag() {
        return logTag;
    }

    public static FileCheckLocker getCheckLocker() {
        return checkLocker;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void initDevice() {

    }

    @Override
    public void clearState() {

    }

    @Override
    public void resetDevice() {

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
    public String getTelephoneSerialPortPath() {
        // Telephone and PON share /dev/ttyHSL0.
        return getPonSerialPortPath();
    }

    @Override
    public String getModelName() {
        return null;
    }

    @Override
    public int getDeviceState() {
        return 0;
    }

    @Override
    public BarcodeScanner getBarcodeScannerHandle() {
        return barcodeScanner;
    }

    @Override
    public String[] getPppoeCredentials() {
        // Returns {user, password} read from /data/aimInfo via a shell cat, or null when the first
        // content line does not have the form "user <name> password <pw>" with keywords matched
        // case-insensitively. Example: "USER  abc   password xyz" collapses to "USER abc password
        // xyz", splits into four tokens and yields {"abc","xyz"}.
        String[] accounts={"",""};
        List<String> accountCachePath=ShellExecutor.execute("cat /data/aimInfo");
        // Leading output lines that contain the command text are skipped; if nothing else remains
        // the list is empty and the check below returns null.
        while(accountCachePath.size()>0&&accountCachePath.get(0).contains("cat /data/aimInfo")){
            accountCachePath.remove(0);
        }
        String accountReadTemp;
        String tokenMatch0="user";
        String tokenMatch1="password";
        // Only the first remaining line is examined, and it must contain "user" somewhere,
        // ignoring case.
        if(accountCachePath.size()==0||accountCachePath.get(0)==null||(!(accountReadTemp=accountCachePath.get(0)).toUpperCase().contains(tokenMatch0.toUpperCase()))){
            return null;
        }
        // Whitespace runs become single spaces before splitting, and split drops trailing empty
        // tokens, so trailing spaces are harmless; leading whitespace yields an empty first token
        // and five tokens in all.
        String[] subTokens=accountReadTemp.replaceAll("\\s+"," ").split(" ");
        // A name or password containing whitespace changes the token count, so such a line is
        // rejected here.
        if(subTokens.length!=4){
            return null;
        }
        if(subTokens[0].toLowerCase().equals(tokenMatch0.toLowerCase())){
            accounts[0]=subTokens[1];
        }else{
            return null;
        }
        if(subTokens[2].toLowerCase().equals(tokenMatch1.toLowerCase())){
            accounts[1]=subTokens[3];
        }else{
            return null;
        }

        return accounts;
    }

    @Override
    public void powerOnTelephone1() {
        // Writes every Telephone pin except XT_GPIO_CPU2, without claiming or checking the
        // Telephone function; PowerFunction.powerOn writes no pins for Telephone, so its plan is
        // applied through this call and powerOnTelephone0.
        PowerFunction.applyOtherPinsOf(PowerFunction.TelePhone);
    }

    @Override
    public boolean hasPrivateStorageFile() {
        // True while either ONU mutex is locked by any holder; pin levels are not read.
        return PowerFunction.Onu2Pin.isActive() || PowerFunction.Onu.isActive();
    }

    public boolean isXdslEnabled() {
        // Reflects the Xdsl mutex, not the XT_ADSL_EN pin level.
        return PowerFunction.Xdsl.isActive();
    }

    @Override
    public void registerOnuListener(OnuPinType onuPinType) {
        // Each case powers the matching function, which throws IllegalStateException if it cannot
        // be obtained; any other pin type is ignored.
        switch (onuPinType) {
            case ONU2Pin:
                PowerFunction.Onu2Pin.powerOn();
                break;
            case ONU3Pin:
                PowerFunction.Onu.powerOn();
                break;
            default:
                return;
        }
    }

    @Override
    public void unregisterOnuListener(OnuPinType onuPinType) {
        // Pins and mutex are released only when the function is held by the caller; otherwise
        // powerOff prints a stack trace and changes nothing.
        switch (onuPinType) {
            case ONU2Pin:
                PowerFunction.Onu2Pin.powerOff();
                break;
            case ONU3Pin:
                PowerFunction.Onu.powerOff();
                break;
            default:
                return;
        }
    }

    @Override
    public void powerOnModem() {
        PowerFunction.Xdsl.powerOn();
    }

    @Override
    public void powerOffModem() {
        PowerFunction.Xdsl.powerOff();
    }

    @Override
    public void powerOnTelephone0() {
        // Claims Telephone first (powerOn writes no pins for it), then drives only XT_GPIO_CPU2,
        // which Telephone marks l and so writes high.
        PowerFunction.TelePhone.powerOn();
        PowerFunction.applyCpu2PinsOf(PowerFunction.TelePhone);
    }

    @Override
    public void telephoneOff() {
        // Lowers the pins Telephone marks l that no other active function also marks l, including
        // XT_GPIO_CPU2 and those set by powerOnTelephone1, then frees the mutex.
        PowerFunction.TelePhone.powerOff();
    }

    @Override
    public void startLookfor() {
        PowerFunction.Lookfor.powerOn();
    }

    @Override
    public void stopLookfor() {
        PowerFunction.Lookfor.powerOff();
    }

    @Override
    public void powerOnFsm() {
        PowerFunction.Fsm.powerOn();
    }

    @Override
    public void powerOffFsm() {
        PowerFunction.Fsm.powerOff();
    }

    @Override
    public void powerOnCableTester() {
        PowerFunction.CableTester.powerOn();
    }

    @Override
    public void powerOffCableTester() {
        PowerFunction.CableTester.powerOff();
    }

    public void enableRoute() {
        // Route has no self entry in FunctionRelation, so a second holder is stopped by the mutex
        // try-lock alone, and powerOn then throws.
        PowerFunction.Route.powerOn();
    }

    public void disableRoute() {
        PowerFunction.Route.powerOff();
    }

    @Override
    public void powerOnDmm() {
        PowerFunction.Dmm.powerOn();
    }

    @Override
    public void powerOffDmm() {
        PowerFunction.Dmm.powerOff();
    }


    @Override
    public void redLightOn() {
        PowerFunction.RedLight.powerOn();
    }

    @Override
    public void powerOffRedLight() {
        PowerFunction.RedLight.powerOff();
    }

    @Override
    public void powerOnPon() {
        PowerFunction.Pon.powerOn();
    }

    @Override
    public void powerOffPon() {
        PowerFunction.Pon.powerOff();
    }

    @Override
    public void gpioCpu2On() {
        // Writes the same sysfs node as GpioNode.XT_GPIO_CPU2 directly, outside any PowerFunction
        // claim, so releasePins does not account for it.
        FileUtil.writeFile("1", "/sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2");
    }

    @Override
    public void powerOffGpioCpu2() {
        FileUtil.writeFile("0", "/sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2");
    }


    /**
     * Thirteen pins, each a writable sysfs file under xt_dev.68; declaration order fixes the
     * indices used by applyCpu2Pins and applyOtherPins (XT_GPIO_CPU2 is index 5) and the order in
     * which powerOn and releasePins write pins.
     */
    public enum GpioNode implements BaseController.GpioPin {
        XT_OUT_5V_EN("/sys/devices/soc.0/xt_dev.68/", "xt_out_5v_en"),
        XT_ID_GPIO2("/sys/devices/soc.0/xt_dev.68/", "xt_id_gpio2"),
        XT_ADSL_EN("/sys/devices/soc.0/xt_dev.68/", "xt_adsl_en"),
        XT_TRACKER_EN("/sys/devices/soc.0/xt_dev.68/", "xt_tracker_en"),
        XT_VBAT_OUT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_vbat_out_en"),
        XT_GPIO_CPU2("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_cpu2"),
        XT_GPIO_REDLIGHT("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_redlight"),
        XT_GPIO_CPU1("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_cpu1"),
        XT_DSL_VBAT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_dsl_vbat_en"),
        XT_GPIO_SWITCH("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_switch"),
        XT_TRACKER_POWER_EN("/sys/devices/soc.0/xt_dev.68/", "xt_tracker_power_en"),
        XT_ID_5V_EN("/sys/devices/soc.0/xt_dev.68/", "xt_id_5v_en"),
        XT_ID_GPIO1("/sys/devices/soc.0/xt_dev.68/", "xt_id_gpio1");
        public final String identificationByName;
        public final String gpioNodeName;

        /**
         * identificationByName is the full sysfs path, for example
         * "/sys/devices/soc.0/xt_dev.68/xt_adsl_en", and setValue() writes to it. gpioNodeName is
         * the bare name that is searched for in /d/gpio lines.
         */
        GpioNode(String identificationPrefix, String identificationSuffix) {
            this.identificationByName = identificationPrefix + identificationSuffix;
            this.gpioNodeName = identificationSuffix;
        }

        /**
         * Trimmed /d/gpio lines kept by the last refreshGpioStatus; shared by all pins and guarded
         * by the GpioNode class monitor that both static methods take.
         */
        public static final List<String> gpioStatusInfo = new ArrayList<>();
        /**
         * Zero until the first refresh, so isPinHigh needs refreshGpioStatus to have run first.
         */
        public static long gpioStatusInfoUpdateTime = 0;

        /**
         * @param gpioName
         * @see GpioNode#gpioStatusInfoUpdateTime
         */
        public static synchronized boolean isPinHigh(String gpioName) {
            /**
             * 更新间隔不得大于3秒
             */
            if ((SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime) > 3 * 1000) {
                // A snapshot older than 3000 ms throws rather than report a possibly stale level,
                // so refresh just before querying.
                throw new IllegalStateException("please update gpio status info first");
            }
            String temp = null;
            for (int i = 0; i < gpioStatusInfo.size(); ++i) {
                temp = gpioStatusInfo.get(i);
                if (TextUtils.isEmpty(temp)) {
                    continue;
                }
                // Substring match on the bare node name: the first line containing it and ending
                // in "hi" means high; a name found only on other lines, or not at all, reads as
                // low.
                if (temp.contains(gpioName) && temp.endsWith("hi")) {
                    LogUtil.info(("SDK GPIOGPIO [" + gpioName), "] is hi");
                    return true;
                }
            }
            LogUtil.info(("SDK GPIO"), ("GPIO [" + gpioName + "] is lo"));
            return false;
        }

        @TargetApi(19)
        public static synchronized void refreshGpioStatus() {
            gpioStatusInfo.clear();
            String _temp = FileUtil.readFile("/d/gpio");
            // Splits on the platform line separator, falling back to \r\n if the property is
            // unset.
            String[] _temps = _temp.split(Objects.requireNonNull(System.getProperty("line.separator", "\r\n")));
            for (String _e : _temps) {
                if (TextUtils.isEmpty(_e)) continue;
                // Keeps only lines naming an xt_ node or containing "scan" that also mention lo or
                // hi, so isPinHigh needs only a substring and suffix test.
                if ((_e.contains("(xt_") || _e.contains("scan")) && (_e.contains("lo") || _e.contains("hi"))) {
                    gpioStatusInfo.add(_e.trim());
                }
            }
            // The timestamp is set only after the whole parse finishes, so a read that throws
            // leaves the list empty and the old time in place.
            gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
        }

        @Override
        synchronized public void setValue(boolean toHigh) {
            // A low request for XT_VBAT_OUT_EN returns without writing, so once any function sets
            // it high it stays high through this enum, including in releasePins.
            if (this == XT_VBAT_OUT_EN && !toHigh) {
                return;
            }
            FileUtil.writeFile(toHigh ? "1" : "0", getIdentification());
        }

        @Override
        synchronized public String getIdentification() {
            return identificationByName;
        }

        @Override
        synchronized public Boolean isEnabled() {
            // Needs a refresh within the last 3 s, or isPinHigh throws IllegalStateException.
            return GpioNode.isPinHigh(gpioNodeName);
        }
    }

    /**
     * 功能占用引脚电平有限状态
     */

    public enum PowerFunction {
        /**
         * Each constant lists, in constructor-parameter order (not GpioNode declaration order),
         * what powerOn does with each pin: l writes 1, o writes 0, x leaves it alone. Pon marks
         * XT_GPIO_CPU1 and XT_VBAT_OUT_EN l and the rest x, so powering Pon writes 1 to those two
         * files only.
         */
        Pon(
                TestType.Pon,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                PinState.l, PinState.l, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                "Pon"
        ),
        CableTester(
                TestType.CableTester,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                PinState.l, PinState.l, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                "CableTester"
        ),
        RedLight(
                TestType.RedLight,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.l,
                PinState.x, PinState.l, PinState.x, PinState.x, PinState.x,
                PinState.x, PinState.x,
                "RedLight"
        ),
        Lookfor(
                TestType.Lookfor,
                PinState.o, PinState.l, PinState.l, PinState.o, PinState.o, PinState.x,
                PinState.x, PinState.l, PinState.x, PinState.x,
                PinState.l, PinState.x, PinState.x,
                "Lookfor"
        ),
        Xdsl(
                TestType.Xdsl,
                PinState.l, PinState.o, PinState.l, PinState.o, PinState.o, PinState.x,
                PinState.x, PinState.l, PinState.o, PinState.x,
                PinState.o, PinState.x, PinState.x,
                "Xdsl"
        ),
        Onu(
                TestType.Onu,
                PinState.l, PinState.x, PinState.l, PinState.x, PinState.x, PinState.x,
                PinState.x, PinState.l, PinState.l, PinState.x, PinState.x, PinState.x,
                PinState.x,
                "Onu"
        ),
        Onu2Pin(
                TestType.Onu2Pin,
                PinState.x, PinState.x, PinState.o, PinState.x, PinState.x, PinState.x,
                PinState.x, PinState.l, PinState.l, PinState.x, PinState.x, PinState.x,
                PinState.x,
                "Onu2Pin"
        ),
        Barcode(
                TestType.Barcode,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                PinState.x, PinState.x,
                "Barcode"
        ),
        TelePhone(
                TestType.Telephone,
                PinState.o, PinState.l, PinState.l, PinState.l, PinState.l, PinState.x,
                PinState.x, PinState.l, PinState.x, PinState.x,
                PinState.o, PinState.x, PinState.x,
                "Telephone"
        ),
        Dmm(
                TestType.Dmm,
                PinState.o, PinState.l, PinState.l, PinState.l, PinState.l, PinState.x,
                PinState.x, PinState.l, PinState.x, PinState.x,
                PinState.o, PinState.x, PinState.x,
                "Dmm"
        ),
        Fsm(
                TestType.Fsm,
                PinState.l, PinState.x, PinState.l, PinState.x, PinState.l, PinState.x,
                PinState.x, PinState.l, PinState.l, PinState.x, PinState.x, PinState.x,
                PinState.x,
                "Fsm"
        ),
        Route(
                TestType.Route,
                PinState.x, PinState.x, PinState.l, PinState.x, PinState.x, PinState.x, PinState.x,
                PinState.l, PinState.x, PinState.x, PinState.x, PinState.x,
                PinState.x,
                "Route"
        );
        /**
         * Test type this function stands for; statementOf and checkFunctionCollisions map between
         * PowerFunction and TestType through it.
         */
        public final DeviceController.TestType statementedFunction;
        /**
         * Filled once in the constructor with an entry for every GpioNode; read by powerOn,
         * releasePins and the apply helpers.
         */
        public final Map<GpioNode, BaseController.GpioPin.PinState> pinsStates = new HashMap<>();
        /**
         * Per-function mutex whose lock state is what isActive, isLockedHere, obtain and release
         * consult, so ownership is tracked here rather than by pin levels.
         */
        public final Mutex.ProcessMutex __protectionMutex;

        public static DeviceController.TestType statementOf(PowerFunction powerFunction) {
            return powerFunction.statementedFunction;
        }

        public static void applyCpu2PinsOf(PowerFunction powerFunction) {
            powerFunction.applyCpu2Pins();
        }

        public static void applyOtherPinsOf(PowerFunction powerFunction) {
            powerFunction.applyOtherPins();
        }

        /**
         * 返回与此功能冲突且正在占用中的其他功能
         */

        public static Set<PowerFunction> collidingWith(PowerFunction powerFunction) {
            // Runs under the check lock so the relation lookup and the isActive checks are not
            // interleaved with another claim, in this process or another.
            Set<PowerFunction> closedFunctions = new HashSet<>();
                try{
                    getCheckLocker().lock();


                    // A function the caller already holds reports no collisions at all, even with
                    // other active functions, which lets obtain succeed again on a repeat claim.
                    if (powerFunction.isLockedHere()) { //对于本功能，不存在矛盾
                        return Collections.unmodifiableSet(new HashSet<PowerFunction>());
                    }
                    Map<PowerFunction, Boolean> relations = new HashMap<>();
                    // Copies this function's row; every PowerFunction has one, possibly empty as
                    // for Onu2Pin, which appears in no FunctionRelation entry.
                    relations.putAll(FunctionRelation.getRelations().get(powerFunction));

                    for (PowerFunction oneOfAll : relations.keySet()) {
                        // Pairs marked 8 were never stored, so keySet holds only recorded pairs
                        // and this null check is only a guard.
                        if (relations.get(oneOfAll)==null) {
                            continue;
                        }
                        // true 表示可共存
                        if (relations.get(oneOfAll)) {
                            continue;
                        }
                        /**
                         * 使用中的自矛盾
                         */
                        if (oneOfAll == powerFunction && oneOfAll.isLockedHere()) { //在此不视为产生冲突
                            continue;
                        }

                        // A conflicting function counts only while its mutex is locked by any
                        // holder. Claiming Pon while CableTester is active returns {CableTester},
                        // from the 0 in CableTester's row at the Pon column; Pon held elsewhere
                        // also lists Pon itself through its own 0 entry.
                        if (!oneOfAll.isActive()) {
                            continue;
                        }
                        closedFunctions.add(oneOfAll);

                    }
                }
                finally {
                    getCheckLocker().release();
                }
            return Collections.unmodifiableSet(closedFunctions);
        }

        public static Set<PowerFunction> getEnabledFunctions() {
            // Each isActive call takes and frees the check lock on its own, so the set is a single
            // snapshot only when the caller already holds the lock, as releasePins does.
            Set<PowerFunction> results = new HashSet<>();
            for (PowerFunction powerFunction : PowerFunction.values()) {
                if (powerFunction.isActive()) {
                    results.add(powerFunction);
                }
            }
            return Collections.unmodifiableSet(results);
        }

        /**
         * Parameter order differs from GpioNode declaration order, and the table rows above follow
         * this parameter order.
         */
        PowerFunction(DeviceController.TestType statementedFunction,
                      BaseController.GpioPin.PinState gpioStateXT_ID_GPIO2,
                      BaseController.GpioPin.PinState gpioStateXT_ADSL_EN,
                      BaseController.GpioPin.PinState gpioStateXT_OUT_5V_EN,
                      BaseController.GpioPin.PinState gpioStateXT_TRACKER_EN,
                      BaseController.GpioPin.PinState gpioStateXT_GPIO_CPU2,
                      BaseController.GpioPin.PinState gpioStateXT_GPIO_REDLIGHT,
                      BaseController.GpioPin.PinState gpioStateXT_GPIO_CPU1,
                      BaseController.GpioPin.PinState gpioStateXT_VBAT_OUT_EN,
                      BaseController.GpioPin.PinState gpioStateXT_DSL_VBAT_EN,
                      BaseController.GpioPin.PinState gpioStateXT_GPIO_SWITCH,
                      BaseController.GpioPin.PinState gpioStateXT_TRACKER_POWER_EN,
                      BaseController.GpioPin.PinState gpioStateXT_ID_5V_EN,
                      BaseController.GpioPin.PinState gpioStateXT_ID_GPIO1,
                      String flagName
        ) {
            this.statementedFunction = statementedFunction;
            pinsStates.put(GpioNode.XT_ID_GPIO2, gpioStateXT_ID_GPIO2);
            pinsStates.put(GpioNode.XT_ADSL_EN, gpioStateXT_ADSL_EN);
            pinsStates.put(GpioNode.XT_OUT_5V_EN, gpioStateXT_OUT_5V_EN);
            pinsStates.put(GpioNode.XT_TRACKER_EN, gpioStateXT_TRACKER_EN);
            pinsStates.put(GpioNode.XT_GPIO_CPU2, gpioStateXT_GPIO_CPU2);
            pinsStates.put(GpioNode.XT_GPIO_REDLIGHT, gpioStateXT_GPIO_REDLIGHT);
            pinsStates.put(GpioNode.XT_GPIO_CPU1, gpioStateXT_GPIO_CPU1);
            pinsStates.put(GpioNode.XT_VBAT_OUT_EN, gpioStateXT_VBAT_OUT_EN);
            pinsStates.put(GpioNode.XT_DSL_VBAT_EN, gpioStateXT_DSL_VBAT_EN);
            pinsStates.put(GpioNode.XT_GPIO_SWITCH, gpioStateXT_GPIO_SWITCH);
            pinsStates.put(GpioNode.XT_TRACKER_POWER_EN, gpioStateXT_TRACKER_POWER_EN);
            pinsStates.put(GpioNode.XT_ID_5V_EN, gpioStateXT_ID_5V_EN);
            pinsStates.put(GpioNode.XT_ID_GPIO1, gpioStateXT_ID_GPIO1);
            // Each function has its own mutex keyed by flagName, so claims of different functions
            // contend only through the relation table and the check lock.
            this.__protectionMutex = new Mutex.ProcessMutex("FunctionPowerStatementFlag." + flagName);

            // Fails only if a GpioNode constant exists that has no matching parameter put above.
            if (pinsStates.size() != GpioNode.values().length) {
                throw new IllegalArgumentException();
            }
        }

        private void applyCpu2Pins() {
            // Applies this function's state for index 5, XT_GPIO_CPU2, alone and stops after that
            // pin; it neither checks ownership nor takes the check lock.
            int count = GpioNode.values().length;
            for (int i = 0; i < count; ++i) {
                if (i != 5) {
                    continue;
                }
                GpioNode gpioPin = GpioNode.values()[i];
                BaseController.GpioPin.PinState needState = pinsStates.get(gpioPin);
                if (needState == BaseController.GpioPin.PinState.l) {
                    gpioPin.setValue(true);
                } else if (needState == BaseController.GpioPin.PinState.o) {
                    gpioPin.setValue(false);
                }
                break;
            }
        }

        private void applyOtherPins() {
            // Counterpart of applyCpu2Pins: applies l and o states to every pin except index 5, in
            // declaration order, with no ownership check or check lock.
            int count = GpioNode.values().length;
            for (int i = 0; i < count; ++i) {
                if (i == 5) {
                    continue;
                }
                GpioNode gpioPin = GpioNode.values()[i];
                BaseController.GpioPin.PinState needState = pinsStates.get(gpioPin);
                if (needState == BaseController.GpioPin.PinState.l) {
                    gpioPin.setValue(true);
                } else if (needState == BaseController.GpioPin.PinState.o) {
                    gpioPin.setValue(false);
                }
            }
        }


        /**
         * 只获取当前功能是否占用
         */
        public boolean isActive() {
            try {
                getCheckLocker().lock();

                // Reports the mutex's overall lock state, which getEnabledFunctions and
                // collidingWith treat as active.
                return this.__protectionMutex.isLocked();
            } finally {
                getCheckLocker().release();
            }

        }

        synchronized public boolean isHeldElsewhere() {
            try {
                getCheckLocker().lock();
                // Asks the mutex about holders other than the caller; unlike isActive it excludes
                // the caller's own claim.
                return this.__protectionMutex.isLockedByOthers();
            } finally {
                getCheckLocker().release();
            }

        }

        /**
         * 判断本功能状态是否是当前线程所申请占用的
         */
        public boolean isLockedHere() {
            try {
                getCheckLocker().lock();
                return __protectionMutex.isLockedHere();
            } finally {
                getCheckLocker().release();
            }
        }

        /**
         * 申请占用本功能，与正在占用中的功能冲突时失败
         */
        synchronized public boolean obtain() {
            // Collisions are checked before the try-lock, both inside one check-lock hold, so no
            // other process can claim a conflicting function in between; the nested lock() in
            // collidingWith only raises the reentrant count.
            try {
                getCheckLocker().lock();

                Set<PowerFunction> collidingFunctions = PowerFunction.collidingWith(this);
                if (collidingFunctions.size() > 0) {
                    StringBuilder collidingFunctionsStringBuilder = new StringBuilder();
                    for (PowerFunction collidingFunction : collidingFunctions) {
                        collidingFunctionsStringBuilder.append(" ").append(collidingFunction.name());
                    }
                    LogUtil.debug(FunctionPowerController.getLogTag(), "obtain:" + statementedFunction.name() + " failed with collision :" + collidingFunctionsStringBuilder);

                    return false;
                }

                // A repeat claim by the current holder succeeds without locking again.
                if (this.__protectionMutex.isLockedHere()) {
                    LogUtil.debug(FunctionPowerController.getLogTag(), "obtain:" + statementedFunction.name() + " is locked here");
                    return true;
                }
                LogUtil.verbose(FunctionPowerController.getLogTag(), "obtain:" + statementedFunction.name() + " is not locked here");
                // Zero-wait attempt that fails at once if another holder has the mutex; for
                // Barcode, Fsm, Route and Onu2Pin, which have no self entry in the table, this is
                // the only thing that stops a second claim.
                boolean locked = this.__protectionMutex.tryLock(0);
                LogUtil.debug(FunctionPowerController.getLogTag(), "obtain:" + statementedFunction.name() + " reLock success? " + locked);
                return locked;
            } finally {
                getCheckLocker().release();
            }

        }

        /**
         * 释放功能占用的标识，如果当前状态不属于本线程申请则不作处理
         */
        synchronized public void release() {
            try {
                getCheckLocker().lock();


                // Unlocking only when held here keeps a stray release from freeing another
                // holder's claim.
                if (this.__protectionMutex.isLockedHere()) {
                    this.__protectionMutex.unlock();
                }
            } finally {
                getCheckLocker().release();
            }

        }


        synchronized public void powerOn() {
            // Claims the function if not already held here, then writes l pins high and o pins low
            // in GpioNode declaration order; x pins keep whatever level other functions gave them.
            try {
                getCheckLocker().lock();

                LogUtil.debug(FunctionPowerController.getLogTag(), "takeEffectOn:" + statementedFunction.name());
                if (!isLockedHere()) {
                    if (!obtain()) {
                        // A failed claim is reported by throwing an IllegalStateException with no
                        // message, so callers such as registerOnuListener see collisions as this
                        // exception.
                        throw new IllegalStateException();
                    }
                }
                // Telephone writes no pins here; powerOnTelephone0 and powerOnTelephone1 apply its
                // plan in two steps.
                if (TestType.Telephone != statementedFunction) {
                    for (GpioNode gpioPin : GpioNode.values()) {
                        BaseController.GpioPin.PinState needState = pinsStates.get(gpioPin);
                        if (needState == BaseController.GpioPin.PinState.l) {
                            gpioPin.setValue(true);
                        } else if (needState == BaseController.GpioPin.PinState.o) {
                            gpioPin.setValue(false);
                        }
                    }
                }
            } finally {
                getCheckLocker().release();
            }
        }


        /**
         * 将本功能置高且未被其他占用中功能使用的引脚置低
         */
        synchronized public void releasePins() {
            try {
                getCheckLocker().lock();
                // Without ownership this prints a stack trace and returns without touching pins,
                // so powerOff on an unowned function changes nothing.
                if (!isLockedHere()) {
                    new IllegalStateException("function is not obtained here").printStackTrace();
                    return;
                }
                // Other active functions keep the high pins they share: releasing RedLight while
                // Onu is active lowers XT_GPIO_REDLIGHT but leaves XT_VBAT_OUT_EN, which Onu also
                // marks l.
                Set<PowerFunction> functionOptions = new HashSet<>(PowerFunction.getEnabledFunctions());
                functionOptions.remove(this);
                for (GpioNode gpioPin : GpioNode.values()) {
                    // Pins this function marks o or x are left as they are.
                    if (pinsStates.get(gpioPin) == BaseController.GpioPin.PinState.l) {
                        boolean stillUse = false;
                        for (PowerFunction powerFunction : functionOptions) {
                            if (powerFunction.pinsStates.get(gpioPin) == BaseController.GpioPin.PinState.l) {
                                stillUse = true;
                                break;
                            }
                        }
                        if (!stillUse) {
                            gpioPin.setValue(false);
                        }
                    }
                }
            } finally {
                getCheckLocker().release();
            }

        }

        synchronized public void powerOff() {
            try {
                getCheckLocker().lock();

                LogUtil.debug(FunctionPowerController.getLogTag(), "takeEffectOff:" + statementedFunction.name());
                // Pins go before the mutex so releasePins still sees the function as held here;
                // with the order reversed releasePins would skip every pin.
                releasePins();
                this.release();
            } finally {
                getCheckLocker().release();
            }
        }

        /**
         * Each row gives one function's relation to the functions in PowerFunction2keysSorted
         * order: Route, Fsm, Barcode, Onu, CableTester, Pon, RedLight, TelePhone, Dmm, Lookfor,
         * Xdsl. Rows are read in declaration order and each value is stored in both directions, so
         * a later row overwrites an earlier one for the same pair.
         */
        public enum FunctionRelation {

            /**
             * Xdsl's row records only its own column (0), so Xdsl cannot be held twice; its
             * relations to the others come from the last column of the later rows.
             */
            P1(PowerFunction.Xdsl,
                    8, 8, 8, 8,
                    8, 8, 8, 8,
                    8, 8, 0
            ),
            P2(PowerFunction.Lookfor,
                    8, 8, 8, 8,
                    8, 8, 8, 8,
                    8, 0, 0
            ),
            P3(PowerFunction.Dmm,
                    8, 8, 8, 8,
                    8, 8, 8, 8,
                    0, 0,
                    0
            ),
            P4(PowerFunction.TelePhone,
                    8, 8, 8, 8,
                    8, 8, 8, 0,
                    0, 0, 0
            ),
            P5(PowerFunction.RedLight,
                    8, 8, 8, 8,
                    8, 8, 0,
                    1, 1, 1, 1
            ),
            P6(PowerFunction.Pon,
                    8, 8, 8, 8,
                    8, 0, 1,
                    1, 1, 1, 1
            ),
            P7(PowerFunction.CableTester,
                    8, 8, 8, 8,
                    0, 0, 1,
                    1, 1, 1, 1
            ),
            P8(PowerFunction.Onu,
                    8, 8, 8, 0,
                    1, 1, 1, 1,
                    1, 1, 0
            ),
            /**
             * Barcode's own column is 8, so the table never makes Barcode collide with itself.
             */
            P9(PowerFunction.Barcode,
                    8, 8, 8, 1,
                    0, 0, 1, 0,
                    0, 1, 1
            ),

            P10(PowerFunction.Fsm,
                    8, 8, 0, 0,
                    1, 1, 1, 0,
                    0, 1, 0
            ),

            /**
             * As the last row its values win: Route conflicts with Fsm, Barcode, Onu, TelePhone,
             * Dmm and Xdsl, and may run alongside CableTester, Pon, RedLight and Lookfor.
             */
            P11(PowerFunction.Route,
                    8, 0, 0, 0,
                    1, 1, 1, 0,
                    0, 1, 0
            );
            public final PowerFunction functionPowerStatement;
            public final int[] relationStates;


            /**
             * Each row needs exactly 11 values, one per PowerFunction2keysSorted entry; a longer
             * row throws ArrayIndexOutOfBoundsException during class initialization and a shorter
             * one leaves later columns unrecorded.
             */
            FunctionRelation(PowerFunction functionPowerStatement, int... relationStates) {
                this.functionPowerStatement = functionPowerStatement;
                this.relationStates = relationStates;
            }

            /**
             * @return 不可更改的功能间关系映射，值为 false 表示两功能冲突，true 表示可共存
             */

            public synchronized static Map<PowerFunction, Map<PowerFunction, Boolean>> getRelations() {
                // The same unmodifiable map is returned every time; collidingWith copies a row
                // before iterating it.
                return FunctionRelation.info;
            }

            public static final Map<PowerFunction, Map<PowerFunction, Boolean>> info;

            static {
                HashMap<PowerFunction, Map<PowerFunction, Boolean>> _info = new HashMap<>();
                // Column order for relationStates; Onu2Pin is absent, so it has no recorded
                // relation in either direction.
                PowerFunction[] PowerFunction2keysSorted = {
                        PowerFunction.Route, PowerFunction.Fsm, PowerFunction.Barcode, PowerFunction.Onu,
                        PowerFunction.CableTester, PowerFunction.Pon, PowerFunction.RedLight, PowerFunction.TelePhone,
                        PowerFunction.Dmm, PowerFunction.Lookfor, PowerFunction.Xdsl
                };
                PowerFunction[] PowerFunction2keysAll = PowerFunction.values();
                // Every PowerFunction, Onu2Pin included, gets a row, so row lookups never return
                // null.
                for (PowerFunction powerFunction : PowerFunction2keysAll) {
                    _info.put(powerFunction, new HashMap<PowerFunction, Boolean>());
                }

                FunctionRelation[] relations = values();
                for (FunctionRelation relation : relations) {
                    PowerFunction keyFunction = relation.functionPowerStatement;
                    int[] valueTag = relation.relationStates;

                    for (int i = 0; i < valueTag.length; ++i) {
                        // 0: false, 1: true, 8: 不记录
                        Boolean collided;
                        // Only 0, 1 and 8 are accepted; any other value throws during class
                        // initialization.
                        if (valueTag[i] == 0) {
                            collided = Boolean.FALSE;
                        } else if (valueTag[i] == 1) {
                            collided = Boolean.TRUE;
                        } else if (valueTag[i] == 8) {
                            continue;
                        } else {
                            throw new IllegalArgumentException();
                        }
                        // Stored both ways: P6's 0 in the Pon column stores Pon to Pon as false,
                        // and P7's 0 in the Pon column stores CableTester to Pon and Pon to
                        // CableTester as false.
                        _info.get(keyFunction).put(PowerFunction2keysSorted[i], collided);
                        _info.get(PowerFunction2keysSorted[i]).put(keyFunction, collided);
                    }
                }
                // Rows and table are wrapped unmodifiable, so getRelations callers cannot alter
                // the conflict rules.
                for (PowerFunction powerFunction : PowerFunction.values()) {
                    _info.put(powerFunction, Collections.unmodifiableMap(_info.get(powerFunction)));
                }
                info = Collections.unmodifiableMap(_info);
            }
        }
    }

    @Override
    public Set<DeviceController.TestType> checkFunctionCollisions(final DeviceController.TestType testType) {
        // Finds the PowerFunction whose statementedFunction equals testType (each TestType in the
        // enum appears once) and returns the test types of active functions blocking it; a type
        // with no PowerFunction, or one the caller already holds, yields an empty set.
        HashSet<TestType> colliding = new HashSet<>();
        PowerFunction[] functions = PowerFunction.values();
        for (PowerFunction powerFunction : functions) {
            if (PowerFunction.statementOf(powerFunction) == testType) {
                PowerFunction[] collidingFunctions = PowerFunction.collidingWith(powerFunction).toArray(new PowerFunction[]{});
                for (PowerFunction collidingFunction : collidingFunctions) {
                    colliding.add(PowerFunction.statementOf(collidingFunction));
                }
            }
        }
        return Collections.unmodifiableSet(colliding);
    }

    @Override
    public int getPppoeError() {
        return super.getPppoeError();
    }

    public void disableEthDhcp(Context context) {
        // The property is rewritten only when its trimmed value is not already 0.
        String persistEthdhcpEnabledStatus = SystemProps.getSysProp("persist.ethdhcp.enabled").trim();
        if (!"0".equals(persistEthdhcpEnabledStatus)) {
            ShellExecutor.execute("setprop persist.ethdhcp.enabled  0");
        }
    }


    @TargetApi(12)
    public boolean closeGps(Context context) {
        // The broadcast also reaches stopped packages; sendBroadcast returns without waiting for
        // receivers, so the result reflects the GPS provider state right after sending.
        Intent intent = new Intent("senter.system.action.CLOSE_GPS");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        return !(isLocationEnabled(context));
    }

    @TargetApi(19)
    public boolean isLocationEnabled(Context context) {
        // Tests the GPS provider only, not network location.
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @TargetApi(12)
    public boolean openGps(Context context) {
        Intent intent = new Intent("senter.system.action.OPEN_GPS");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        // Like closeGps, the result is read immediately after the broadcast is sent.
        return isLocationEnabled(context);
    }

    @Override
    public int startPppoeDialWith(String aimnetAccount, String aimnetPassword) {
        LogUtil.verbose("SystemCtlMSM8916HisenseSt327A", "startPPPoE in");
        try {
            // Sends one startPPPoE request carrying the account and returns the reply's message
            // code unchanged; an IOException returns -239 instead. Its timeout value is 100000,
            // ten times that of the DHCP requests.
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.startPPPoE);
            operateBean.setPppoeAccount(new InnerPPPoEAccount(aimnetAccount, aimnetPassword));

            int startDHCPResult = ProtocolClient.request(
                    operateBean,
                    OperateResultBean.class,
                    100000).getMsgCode();

            return startDHCPResult;
        } catch (IOException e) {
            e.printStackTrace();
            return -239;
        }

    }

    @Override
    public void stopPppoeDial() {
        stopPppoe();
    }

    @Override
    public void startNetcard() {
        enableEthernet();
    }

    @Override
    public void stopNetcard() {
        disableEthernet();
    }


    @Override
    public void startDhcp() {
        LogUtil.verbose("SystemCtlMSM8916HisenseSt327A", "startDHCP in");

        // Any DHCP process is stopped before a new request; both results are discarded, so this
        // method cannot report failure.
        stopDhcp();
        requestDhcp();
    }


    public void resetDhcp() {
        // Only stops DHCP; nothing restarts it.
        stopDhcp();
    }

    private boolean requestDhcp() {
        LogUtil.verbose("SystemCtlMSM8916HisenseSt327A", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.startDHCP);

            // True when the reply reports OK; an IOException becomes false.
            return ProtocolClient.request(
                    operateBean,
                    OperateResultBean.class,
                    10000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean stopDhcp() {
        LogUtil.verbose("SystemCtlMSM8916HisenseSt327A", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.stopDHCP);

            return ProtocolClient.request(
                    operateBean,
                    OperateResultBean.class,
                    10000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean stopPppoe() {
        LogUtil.verbose("SystemCtlMSM8916HisenseSt327A", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.stopPPPoE);

            return ProtocolClient.request(
                    operateBean,
                    OperateResultBean.class,
                    10000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean enableEthernet() {
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.enableEthernet);
            // Enabling Ethernet passes 20000 as the timeout, twice the value of the other
            // requests.
            return ProtocolClient.request(
                    operateBean,
                    OperateResultBean.class,
                    20000).isOk();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean disableEthernet() {
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.disableEthernet);

            return ProtocolClient.request(
                    operateBean,
                    OperateResultBean.class,
                    10000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Two-level lock: the fair ReentrantLock orders threads in this process, and an exclusive
     * FileChannel lock on checkFile orders processes. Java file locks belong to the whole process
     * and overlapping requests inside one JVM throw, so only the outermost lock() of the thread
     * holding checkLock takes the file lock.
     */
    public static final class FileCheckLocker {
        public final static File checkFile = FileUtil.file("/data2/sdk/FunctionPowerStatementCheck");
        public final static ReentrantLock checkLock = new ReentrantLock(true);
        /**
         * Stream, channel and file lock are touched only by the thread holding checkLock at depth
         * 1, and are rebuilt after any failed attempt.
         */
        public FileOutputStream outputStream;
        public FileChannel fileChannel;
        public FileLock fileLock;

        /**
         * Creates the file and its directory through shell commands when missing, and loosens
         * ownership and mode when it is not writable; the command results are not checked.
         */
        public static void ensureCheckFile() {
            if (!checkFile.exists()) {
                ShellExecutor.execute("mkdir -p " + checkFile.getParent());
                ShellExecutor.execute("touch " + checkFile);
            }
            if (!checkFile.canWrite()) {
                ShellExecutor.execute("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
                ShellExecutor.execute("chmod 755 /data2/sdk");
                ShellExecutor.execute("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");

            }
        }

        public FileCheckLocker() {
            ensureCheckFile();
        }

        public void lock() {

            LogUtil.verbose(FunctionPowerController.getLogTag(), "CheckLocker lock:");
            checkLock.lock();//获取到同步锁,由同一个线程设置的加锁文件锁将不会被互斥
            // Nested calls from the same thread only raise the hold count, since the outermost
            // call already holds the file lock.
            if (checkLock.getHoldCount() != 1)
                return;
            // A file lock still set at depth 1 means a release() was skipped, so this is treated
            // as a broken state.
            if (fileLock != null) {
                throw new IllegalStateException("fileLock!=null");
            }
            // The interrupt flag is cleared before blocking because an interrupt during
            // FileChannel.lock() closes the channel; it is restored once the lock is held.
            boolean interrupted = Thread.interrupted();
            // 获取文件锁失败时重试
            while (true) {
                try {
                    if (outputStream == null) {
                        outputStream = new FileOutputStream(checkFile);
                    }
                    if (fileChannel == null || !fileChannel.isOpen()) {
                        fileChannel = outputStream.getChannel();
                    }
                    this.fileLock = fileChannel.lock();//获取到文件锁，互斥操作到此契机
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after every attempt, but fileLock is non-null only on success, so
                    // cleanup happens only after a failure; interrupts raised meanwhile are
                    // recorded for later restoring.
                    if (fileLock == null) {
                        ensureCheckFile();
                        if (Thread.interrupted()) {
                            interrupted = true;
                        }
                        if (fileChannel != null) {
                            try {
                                fileChannel.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        fileChannel = null;
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        outputStream = null;
                    }
                }
            }


        }

        /**
         * 在检查完当前文件锁后，请务必释放文件锁
         */
        public void release() {
            LogUtil.verbose(FunctionPowerController.getLogTag(), "CheckLocker release:");
            // Must pair with lock() on the same thread; releasing without holding throws
            // IllegalStateException.
            if (!checkLock.isLocked())
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            if (!checkLock.isHeldByCurrentThread())
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            // Only the outermost release frees the file lock, retrying until it reports invalid;
            // the reference is then cleared so the next outermost lock() passes its null check.
            if (checkLock.getHoldCount() == 1 && fileLock != null) {
                while (fileLock.isValid()) {
                    try {
                        fileLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fileLock = null;
            }
            // Unlocking last keeps other threads out until the file lock is gone.
            checkLock.unlock();
        }

    }
}
