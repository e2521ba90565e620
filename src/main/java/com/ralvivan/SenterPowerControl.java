/*
 * Switches the device's powered functions (PON, red light, barcode scanner) by writing sysfs GPIO
 * nodes, and forwards Ethernet, DHCP and PPPoE operations as request beans through ProtocolClient.
 * Each FunctionPower constant has a mutex and a table of pin states: obtain checks CollisionRule
 * conflicts and claims the mutex, takeEffectOn writes the pins, and takeEffectOff lowers pins no
 * other function needs before releasing the mutex. These checks and changes run inside
 * CheckLocker, which pairs an in-process lock with a file lock. The scanner handle adds scan
 * triggering on BACK_GPIO2 over the Barcode function.
 */
package com.ralvivan;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.SystemProperties;

import com.ralvivan.BaseController.GpioPin.PinState;
import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class SenterPowerControl extends BaseController {
    /**
     * Scanner whose trigger is the BACK_GPIO2 pin: startScan writes 0 to it and stopScan writes 1,
     * while BACK_GPIO1 follows power on and off. isEnableY801 records whether the trigger may
     * still be low, so startScan knows to raise it first.
     */
    public DeviceController.BarcodeScanner gpioControl = new DeviceController.BarcodeScanner() {
        public boolean isEnableY801 = true;
        // Fixed settings: the trigger type is always TriggerByPin and cannot be changed, and save
        // has nothing to persist.
        public DeviceController.BarcodeScanner.ScannerSettings settings = new DeviceController.BarcodeScanner.ScannerSettings() {
            @Override
            public DeviceController.BarcodeScanner.TriggerType getTriggerType() {
                return DeviceController.BarcodeScanner.TriggerType.TriggerByPin;
            }

            @Override
            public void setTriggerType(DeviceController.BarcodeScanner.TriggerType triggerType) {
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
            return settings;
        }

        @Override
        public String getSerialPortPath() {
            return "/dev/ttyMSM2";
        }

        @Override
        public int getBaudRate() {
            //baudrate
            return 9600;
        }

        @Override
        public boolean isLocked() {
            return FunctionPower.Barcode.isLocked();
        }

        // takeEffectOff lowers the Barcode pins, BACK_GPIO2 included, and releases the mutex
        // before BACK_GPIO1 goes low. Setting the flag makes the next startScan raise the trigger
        // and wait before lowering it.
        @Override
        public void powerOff() {
            FunctionPower.Barcode.takeEffectOff();
            GpioPin.BACK_GPIO1.setValue(false);
            isEnableY801 = true;
        }

        // stopScan first raises BACK_GPIO2 and clears the flag. takeEffectOn throws
        // IllegalStateException if the Barcode function cannot be obtained, so BACK_GPIO1 is
        // written only once the function is held.
        @Override
        public void powerOn() {
            stopScan();
            FunctionPower.Barcode.takeEffectOn();
            GpioPin.BACK_GPIO1.setValue(true);
        }

        @Override
        public void release() {
            FunctionPower.Barcode.releaseLock();
        }

        @Override
        public void stopScan() {
            GpioPin.BACK_GPIO2.setValue(true);
            isEnableY801 = false;
        }

        // When the flag is set, the trigger is raised, held for 20 ms and then lowered, so each
        // call produces a high-to-low transition even if the previous scan was never stopped.
        @Override
        public void startScan() {
            if (isEnableY801) {
                stopScan();
                SystemClock.sleep(20);
            }
            GpioPin.BACK_GPIO2.setValue(false);

            isEnableY801 = true;
        }

        @Override
        public Set<DeviceController.TestType> obtain() {
            // A failed obtain reports the colliding types, or Barcode itself when it is held
            // elsewhere; success returns an empty set.
            if (!FunctionPower.Barcode.obtain()) {
                // Example: Barcode has no collision rules, so checkFunctionCollisions returns an
                // empty set and the failure comes back as {Barcode}.
                HashSet<DeviceController.TestType> collisions = new HashSet<DeviceController.TestType>(checkFunctionCollisions(DeviceController.TestType.Barcode));
                if (collisions.isEmpty()) {
                    collisions.add(DeviceController.TestType.Barcode);
                }
                return collisions;
            }
            return new HashSet<DeviceController.TestType>();
        }
    };

    /**
     * "location" is the value of Context.LOCATION_SERVICE. The result is the GPS provider's
     * enabled state at the moment of the call.
     */
    @TargetApi(19)
    public boolean isGpsEnabled(Context context) {
        return ((LocationManager) context.getSystemService("location")).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * sendBroadcast returns without waiting for receivers, so the returned value is the GPS state
     * read right after sending and may not yet show the close. FLAG_INCLUDE_STOPPED_PACKAGES lets
     * receivers in stopped packages get the broadcast.
     */
    @TargetApi(12)
    public boolean closeGps(Context context) {
        Intent intent = new Intent("senter.system.action.CLOSE_GPS");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        return !isGpsEnabled(context);
    }

    /**
     * Same pattern as closeGps: it broadcasts and then reports isGpsEnabled straight away.
     */
    @TargetApi(12)
    public boolean openGps(Context context) {
        Intent intent = new Intent("senter.system.action.OPEN_GPS");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        return isGpsEnabled(context);
    }

    @Override
    public String getModelName(){
        return null;
    }

    @Override
    public String getPonSerialPortPath() {
        return "/dev/ttyMSM0";
    }
    @Override
    public boolean isReady(){
        return true;
    }

    @Override
    public DeviceController.BarcodeScanner getBarcodeScannerHandle() {
        return gpioControl;
    }

    /**
     * This only stops DHCP through the service; Ethernet is enabled separately by startNetcard.
     */
    public void startNetworkCard() {
        stopDhcp();
    }

    /**
     * Shared CheckLocker that every FunctionPower method reaches through getCheckLocker. It is
     * created during class initialization, so its constructor's lock-file setup runs at that
     * point.
     */
    public static final CheckLocker checkLocker = new CheckLocker();


    public static final String TAG = "com.ralvivan.xl0";

    public static String getTag() {
        return TAG;
    }

    public static CheckLocker getCheckLocker() {
        return checkLocker;
    }

    /**
     * Sends disableEthernet with 10000 as the timeout argument; any IOException is printed and
     * reported as false. The other request helpers below follow the same pattern and differ only
     * in command and timeout, with enableEthernet using 20000.
     */
    private boolean disableEthernet() {
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.disableEthernet);
            OperateResultBean result = ProtocolClient.request(operateBean, OperateResultBean.class, 10000);
            return result.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean enableEthernet() {
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.enableEthernet);
            OperateResultBean result = ProtocolClient.request(operateBean, OperateResultBean.class, 20000);
            return result.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // "ro.software.version" has the form X.AA.BB.Y; returns AA * 100 + BB
    private int getSoftwareVersion() {
        String[] parts = SystemProperties.get("ro.software.version", "L4501903.01.01.CN").split("\\.");
        try {
            // Example: "X.01.37.Y" yields 1 * 100 + 37 = 137. Too few parts or non-numeric fields
            // throw and give 0.
            return Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Issues startDHCP on its own; startDhcp stops DHCP before calling it.
     */
    private boolean requestDhcp() {
        LogUtil.verbose("SystemCtlST327V6", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.startDHCP);
            OperateResultBean result = ProtocolClient.request(operateBean, OperateResultBean.class, 10000);
            return result.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean stopDhcp() {
        LogUtil.verbose("SystemCtlST327V6", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.stopDHCP);
            OperateResultBean result = ProtocolClient.request(operateBean, OperateResultBean.class, 10000);
            return result.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean stopPppoe() {
        LogUtil.verbose("SystemCtlST327V6", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.stopPPPoE);
            OperateResultBean result = ProtocolClient.request(operateBean, OperateResultBean.class, 10000);
            return result.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void initDevice() {

    }

    /**
     * Stops any running DHCP before starting it again, so a restart always passes through a stop.
     * The results of both requests are ignored.
     */
    @Override
    public void startDhcp() {
        LogUtil.verbose("SystemCtlST327V6", "startDHCP in");
        stopDhcp();
        requestDhcp();
    }

    @Override
    public void stopPppoeDial() {
        stopPppoe();
    }

    /**
     * takeEffectOn obtains RedLight and writes GPIO_REDLIGHT high. It throws IllegalStateException
     * when RedLight is held elsewhere, because the RedLight-to-RedLight rule is false.
     */
    @Override
    public void redLightOn() {
        FunctionPower.RedLight.takeEffectOn();
    }

    /**
     * Lowers GPIO_REDLIGHT unless another obtained function also marks it, then releases the
     * mutex.
     */
    @Override
    public void powerOffRedLight() {
        FunctionPower.RedLight.takeEffectOff();
    }

    @Override
    public void stopNetcard() {
        disableEthernet();
    }

    @Override
    public void startNetcard() {
        enableEthernet();
    }

    @Override
    public void powerOffPon() {
        // Pon drives OPT_EN and UART4_3V3_EN; turning it off lowers both and releases its mutex.
        FunctionPower.Pon.takeEffectOff();
    }

    @Override
    public void powerOnPon() {
        // Throws IllegalStateException when Pon is already held elsewhere, since the Pon-to-Pon
        // rule is false.
        FunctionPower.Pon.takeEffectOn();
    }

    /**
     * Reads /data/aimInfo through a shell, expecting one line of the form "user <name> password
     * <pw>" with case-insensitive keywords. It returns {name, pw}, or null when the output is
     * empty or malformed.
     */
    @Override
    public String[] getPppoeCredentials() {
        String[] array = {"", ""};
        String cmd = "cat /data/aimInfo";
        List<String> mList = ShellExecutor.execute(cmd);
        // Drops leading output lines that echo the command text, so the first remaining line is
        // file content.
        while (mList.size() > 0) {
            if (!mList.get(0).contains(cmd))
                break;
            mList.remove(0);
        }
        if (mList.size() == 0 || mList.get(0) == null)
            return null;
        String szTemp = mList.get(0);
        if (!szTemp.toUpperCase().contains("user".toUpperCase()))
            return null;
        // Collapses runs of whitespace to single spaces so a well-formed line splits into exactly
        // four tokens; example "User  abc\tpassword  xyz" gives [User, abc, password, xyz] and
        // returns {"abc", "xyz"}.
        szTemp = szTemp.replaceAll("\\s+", " ");
        mList = Arrays.asList(szTemp.split(" "));
        if (mList.size() != 4 || !mList.get(0).toLowerCase().equals("user".toLowerCase())
                || !mList.get(2).toLowerCase().equals("password".toLowerCase()))
            return null;
        array[0] = mList.get(1);
        array[1] = mList.get(3);
        return array;
    }

    /**
     * Software versions up to 136 (see getSoftwareVersion) return 1 without contacting the
     * service. Later versions return the service's message code, or 3 when the request throws. An
     * unparsable version gives 0 and so also returns 1.
     */
    @Override
    public int checkPppoeState() {
        int model = 0;
        int version = getSoftwareVersion();
        if (version <= 136) {
            model = 1;
            return model;
        } else {
            try {
                OperateBean operateBean = new OperateBean();
                operateBean.setType(CommandCode2.getPppoeState);
                OperateResultBean result = ProtocolClient.request(operateBean, OperateResultBean.class, 5000);
                model = result.getMsgCode();
            } catch (IOException e) {
                e.printStackTrace();
                return 3;
            }
            return model;
        }
    }

    @Override
    public void unregisterOnuListener(DeviceController.OnuPinType pinType) {

    }

    /**
     * Sends the account and password in one startPPPoE request with 40000 as the timeout and
     * returns the service's message code unchanged, or -239 on IOException.
     */
    @Override
    public int startPppoeDialWith(String account, String password) {
        LogUtil.verbose("SystemCtlST327V6", "startPPPoE in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.startPPPoE);
            operateBean.setPppoeAccount(new InnerPPPoEAccount(account, password));
            OperateResultBean result = ProtocolClient.request(operateBean, OperateResultBean.class, 40000);
            int rt = result.getMsgCode();
            return rt;
        } catch (IOException e) {
            e.printStackTrace();
            return -239;
        }
    }

    /**
     * Maps the TestType to the first FunctionPower carrying it, then returns the TestTypes of the
     * functions that would block obtaining it. An unmapped type, or a function already held here,
     * yields an empty set, and the result cannot be modified.
     */
    @Override
    public Set<DeviceController.TestType> checkFunctionCollisions(DeviceController.TestType maybeSupport) {
        HashSet<DeviceController.TestType> testTypes = new HashSet<DeviceController.TestType>();
        FunctionPower functionPowerStatement2takeEffect = null;

        for (FunctionPower functionPowerStatement : FunctionPower.values()) {
            if (FunctionPower.getFunction(functionPowerStatement) == maybeSupport) {
                functionPowerStatement2takeEffect = functionPowerStatement;
                break;
            }
        }

        if (functionPowerStatement2takeEffect != null) {
            Set<FunctionPower> CollidingFunctions = FunctionPower.getCollidingFunctions(functionPowerStatement2takeEffect);

            for (FunctionPower functionPowerStatement : CollidingFunctions) {
                testTypes.add(FunctionPower.getFunction(functionPowerStatement));
            }
        }

        return Collections.unmodifiableSet(testTypes);
    }

    @Override
    public void resetDevice() {

    }

    @Override
    public int getDeviceState() {
        return 0;
    }

    @Override
    public void registerOnuListener(DeviceController.OnuPinType lightType) {

    }

    /**
     * Each constant is one powered function: the TestType it serves, the required state of each
     * GpioPin in constructor parameter order, and the suffix of its mutex name. Example: Barcode
     * marks _3V3_EN, BACK_GPIO2 and SCAN_EN as l; Pon marks OPT_EN and UART4_3V3_EN; RedLight
     * marks GPIO_REDLIGHT; every other pin is x.
     */
    public enum FunctionPower {
        Pon(DeviceController.TestType.Pon

                , PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                PinState.x, PinState.x, PinState.x, PinState.l, PinState.x, PinState.l, PinState.x, PinState.x,
                PinState.x, PinState.x, PinState.x, "Pon"
        ),
        RedLight(DeviceController.TestType.RedLight

                , PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                PinState.l, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                PinState.x, PinState.x, PinState.x, "RedLight"
        ),
        Barcode(DeviceController.TestType.Barcode

                , PinState.l, PinState.x, PinState.x, PinState.x, PinState.x, PinState.l, PinState.x, PinState.x,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.l, PinState.x, PinState.x, PinState.x,
                PinState.x, PinState.x, PinState.x, "Scan"
        ),;

        public final DeviceController.TestType statementedFunction;
        /**
         * Holds every GpioPin key (the constructor checks this), so get never returns null for a
         * pin.
         */
        public final Map<GpioPin, PinState> pinsStates = new HashMap<>();
        /**
         * Its lock state decides whether this function counts as obtained. The name is
         * "FunctionPowerStatementFlag." plus the row's last argument, such as "Scan" for Barcode.
         */
        public final Mutex.ProcessMutex __protectionMutex;

        FunctionPower(DeviceController.TestType functionName, PinState en3v3, PinState in5in1, PinState in5batEn, PinState backen5v, PinState backgp1, PinState backgp2, PinState batbackEn, PinState demoOtgEn, PinState gpRedLigh, PinState lan13v3En, PinState lanSw, PinState optCtrlEn, PinState scanEn, PinState uart43v3en, PinState usbSel, PinState usbSsEn, PinState uswPd, PinState uswSel, PinState wifiEn, String name) {
            this.statementedFunction = functionName;
            pinsStates.put(GpioPin._3V3_EN, en3v3);
            pinsStates.put(GpioPin._5IN1_GPIO, in5in1);
            pinsStates.put(GpioPin._5IN_BAT_EN, in5batEn);
            pinsStates.put(GpioPin.BACK_5V_EN, backen5v);
            pinsStates.put(GpioPin.BACK_GPIO1, backgp1);
            pinsStates.put(GpioPin.BACK_GPIO2, backgp2);
            pinsStates.put(GpioPin.BAT_BACK_EN, batbackEn);
            pinsStates.put(GpioPin.DEMO_OTG_EN, demoOtgEn);
            pinsStates.put(GpioPin.GPIO_REDLIGHT, gpRedLigh);
            pinsStates.put(GpioPin.LAN1_3V3_EN, lan13v3En);
            pinsStates.put(GpioPin.LAN1_SW, lanSw);
            pinsStates.put(GpioPin.OPT_EN, optCtrlEn);
            pinsStates.put(GpioPin.SCAN_EN, scanEn);
            pinsStates.put(GpioPin.UART4_3V3_EN, uart43v3en);
            pinsStates.put(GpioPin.USB_SEL, usbSel);
            pinsStates.put(GpioPin.USB_SS_EN, usbSsEn);
            pinsStates.put(GpioPin.USW_PD, uswPd);
            pinsStates.put(GpioPin.USW_SEL, uswSel);
            pinsStates.put(GpioPin.WIFI_PWR_EN, wifiEn);

            __protectionMutex = new Mutex.ProcessMutex("FunctionPowerStatementFlag." + name);
            // A repeated pin key would leave the map smaller than the GpioPin count, so this check
            // makes sure all 19 pins are given a state. The failure surfaces while the enum
            // initializes.
            if (pinsStates.size() != GpioPin.values().length) {
                throw new IllegalArgumentException();
            }
        }

        public static DeviceController.TestType getFunction(FunctionPower functionPowerStatement) {
            return functionPowerStatement.statementedFunction;
        }

        public static Set<FunctionPower> getCollidingFunctions(FunctionPower functionPowerStatement) {
            // 本函数用于返回指定功能将会导致的冲突功能。如果指定功能已被占用，那么直接返回空集合；
            // 如果指定功能未被占用且未与占用项目存在冲突或为被任何功能占用，那么返回空集合；
            // 如果指定功能未被占用且指定功能与其他功能存在占用冲突，那么返回由被冲突项目组成的非空集合
            // 函数会锁定checkLocker,以避免多实例之间的操作同步出现问题

            Set<FunctionPower> collidingFunctions = new HashSet<>();

            try {
                // checkLocker is reentrant, so this nests inside obtain's hold; only the outermost
                // acquire takes the file lock.
                getCheckLocker().acquire();
                if (functionPowerStatement.isLocked()) {
                    return Collections.unmodifiableSet(new HashSet<FunctionPower>());
                } else {

                    // A partner counts as a collision only when its rule is false and it is
                    // obtained; null, true or an unobtained partner is skipped. Example: Pon's map
                    // is {Pon=false, RedLight=true}, so obtaining Pon collides only when Pon is
                    // obtained but not locked here, and a held RedLight never blocks it. Barcode's
                    // map is empty, so it never collides.
                    Map<FunctionPower, Boolean> map = new HashMap<>(CollisionRule.getFunctionRules().get(functionPowerStatement));
                    for (FunctionPower functionPower : map.keySet()) {
                        Boolean isCollision = map.get(functionPower);
                        if (isCollision == null || isCollision
                                || functionPower == functionPowerStatement && functionPower.isLocked()
                                || !functionPower.isObtained()) {
                            ;
                        } else {
                            collidingFunctions.add(functionPower);
                        }
                    }
                    return Collections.unmodifiableSet(collidingFunctions);
                }

            } finally {
                getCheckLocker().release();
            }
        }

        /**
         * Snapshot of every function whose isObtained is true; powerOffUnused uses it to find pins
         * still needed.
         */
        public static Set<FunctionPower> getActiveFunctions() {
            Set<FunctionPower> functionPowerStatements = new HashSet<>();

            for (FunctionPower functionPowerStatement : FunctionPower.values()) {
                if (functionPowerStatement.isObtained()) {
                    functionPowerStatements.add(functionPowerStatement);
                }
            }

            return Collections.unmodifiableSet(functionPowerStatements);
        }

        /**
         * isObtained reads the mutex's isLocked, hasFlag its isLockedByOthers and isLocked its
         * isLockedHere. getCollidingFunctions relies on both isObtained and isLocked.
         */
        public boolean isObtained() {
            try {
                getCheckLocker().acquire();
                return __protectionMutex.isLocked();
            } finally {
                getCheckLocker().release();
            }
        }


        public synchronized boolean hasFlag() {
            try {
                getCheckLocker().acquire();
                return __protectionMutex.isLockedByOthers();
            } finally {
                getCheckLocker().release();
            }
        }

        public boolean isLocked() {
            try {
                getCheckLocker().acquire();
                return __protectionMutex.isLockedHere();
            } finally {
                getCheckLocker().release();
            }
        }


        /**
         * Returns false and logs the colliding names when getCollidingFunctions is non-empty.
         * Otherwise it returns true if the mutex is already locked here, else the result of
         * tryLock(0). The check and the lock share one checkLocker hold, so callers going through
         * checkLocker cannot take a conflicting function in between.
         */
        public synchronized boolean obtain() {
            try {
                getCheckLocker().acquire();

                Set<FunctionPower> collidingFuncs = getCollidingFunctions(this);

                if (collidingFuncs.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();

                    for (FunctionPower functionPowerStatement : collidingFuncs) {
                        stringBuilder.append(" ");
                        stringBuilder.append(functionPowerStatement.name());
                    }

                    LogUtil.debug(getTag(), "obtain:" + statementedFunction.name() + " failed with collision :" + stringBuilder);

                    return false;

                } else {

                    if (__protectionMutex.isLockedHere()) {
                        LogUtil.debug(getTag(), "obtain:" + statementedFunction.name() + " is locked here");
                        return true;
                    } else {
                        LogUtil.verbose(getTag(), "obtain:" + statementedFunction.name() + " is not locked here");
                        boolean isObtainSuccess = __protectionMutex.tryLock(0);

                        LogUtil.debug(getTag(), "obtain:" + statementedFunction.name() + " reLock success? " + isObtainSuccess);
                        return isObtainSuccess;
                    }
                }

            } finally {
                getCheckLocker().release();
            }


        }

        /**
         * Unlocks only when the mutex is locked here, so calling it without holding the function
         * changes nothing.
         */
        public synchronized void releaseLock() {
            try {
                getCheckLocker().acquire();

                if (__protectionMutex.isLockedHere()) {
                    __protectionMutex.unlock();
                }
            } finally {
                getCheckLocker().release();
            }
        }

        /**
         * powerOffUnused must run before releaseLock, because it leaves the pins untouched unless
         * the function is still locked here.
         */
        public synchronized void takeEffectOff() {
            try {
                getCheckLocker().acquire();

                LogUtil.debug(getTag(), "takeEffectOff:" + statementedFunction.name());
                powerOffUnused();
                releaseLock();
            } finally {
                getCheckLocker().release();
            }
        }

        /**
         * Lowers each l pin of this function unless another obtained function also marks it l.
         * With the current tables no pins overlap, so turning Barcode off writes 0 to _3V3_EN,
         * BACK_GPIO2 and SCAN_EN. When the function is not held here it only prints a stack trace.
         */
        public synchronized void powerOffUnused() {
            try {
                getCheckLocker().acquire();

                if (!isLocked()) {
                    new IllegalStateException("function is not obtained here").printStackTrace();
                } else {

                    Set<FunctionPower> otherObtainedFunctionPowers = new HashSet<FunctionPower>(getActiveFunctions());

                    // With this function removed, only other holders can keep a pin high.
                    otherObtainedFunctionPowers.remove(this);

                    for (GpioPin gpioPin : GpioPin.values()) {

                        if (pinsStates.get(gpioPin) == PinState.l) {

                            boolean neededByOthers = false;
                            for (FunctionPower other : otherObtainedFunctionPowers) {

                                if (other.pinsStates.get(gpioPin) == PinState.l) {
                                    neededByOthers = true;
                                    break;
                                }
                            }

                            if (neededByOthers) {
                                ;
                            } else {
                                gpioPin.setValue(false);
                            }
                        } else {
                            ;
                        }
                    }
                }
            } finally {
                getCheckLocker().release();
            }

        }

        /**
         * Obtains the function first if it is not locked here, throwing IllegalStateException when
         * obtain fails. Pins are therefore written only while the function is held.
         */
        public synchronized void takeEffectOn() {
            try {
                getCheckLocker().acquire();

                LogUtil.debug(getTag(), "takeEffectOn:" + statementedFunction.name());
                // check
                {
                    if (isLocked()) {
                        ;
                    } else {
                        boolean isBoardForcedPower = obtain();
                        if (isBoardForcedPower) {
                            ;
                        } else {
                            throw new IllegalStateException();
                        }
                    }
                }
                // take effect
                {
                    // l pins go to 1 and o pins to 0, while any other state, such as x, is left as
                    // it is. Functions with disjoint pins therefore do not disturb each other.
                    for (GpioPin gpioPin : GpioPin.values()) {
                        PinState pinState = pinsStates.get(gpioPin);
                        if (pinState == PinState.l) {
                            gpioPin.setValue(true);
                        } else if (pinState == PinState.o) {
                            gpioPin.setValue(false);
                        }

                    }
                }

            } finally {
                getCheckLocker().release();
            }


        }

        /**
         * Pairwise compatibility rules, expanded into info during class initialization. Each rule
         * names a function and gives one code per entry of the statements array, matched by index.
         */
        public enum CollisionRule {
            P5(RedLight, 8, 0),
            P6(Pon, 0, 1),;

            public final FunctionPower functionPowerStatement;
            public final int[] fs;
            public static final Map<FunctionPower, Map<FunctionPower, Boolean>> info;


            CollisionRule(FunctionPower functionPowerStatementName, int... ints) {
                this.functionPowerStatement = functionPowerStatementName;
                this.fs = ints;
            }

            static {
                Map<FunctionPower, Map<FunctionPower, Boolean>> tmpHashMap = new HashMap<>();

                // column order of the values in each rule: 0 = compatible only if false, 1 = true, 8 = no rule
                final FunctionPower[] statements = new FunctionPower[]{
                        Pon,
                        RedLight
                };

                for (FunctionPower functionPowerStatement : FunctionPower.values()) {
                    tmpHashMap.put(functionPowerStatement, new HashMap<FunctionPower, Boolean>());
                }

                // Each pair is stored in both directions, so a later rule for the same pair
                // overwrites an earlier one. Example: P6(Pon, 0, 1) stores Pon-Pon = false and
                // Pon-RedLight = true both ways; P5(RedLight, 8, 0) skips Pon and stores
                // RedLight-RedLight = false. Barcode keeps an empty map.
                for (CollisionRule collisionRule : values()) {
                    final FunctionPower keyName = collisionRule.functionPowerStatement;
                    final int[] values = collisionRule.fs;
                    // An fs longer than statements would index past its end, and a code other than
                    // 0, 1 or 8 throws; both fail while the enum initializes.
                    for (int i = 0; i < values.length; i++) {
                        Boolean isReplace = null;

                        if (values[i] == 0) {
                            isReplace = false;
                        } else if (values[i] == 1) {
                            isReplace = true;
                        } else if (values[i] == 8) {
                            continue;
                        } else {
                            throw new IllegalArgumentException();
                        }


                        tmpHashMap.get(keyName).put(statements[i], isReplace);
                        tmpHashMap.get(statements[i]).put(keyName, isReplace);

                    }
                }


                // The inner maps and the outer map are made unmodifiable, so getCollidingFunctions
                // copies one before using it.
                for (FunctionPower functionPowerStatement : FunctionPower.values()) {
                    tmpHashMap.put(functionPowerStatement, Collections.unmodifiableMap(tmpHashMap.get(functionPowerStatement)));
                }

                info = Collections.unmodifiableMap(tmpHashMap);
            }


            public synchronized static Map<FunctionPower, Map<FunctionPower, Boolean>> getFunctionRules() {
                return info;
            }

        }
    }

    /**
     * One sysfs node per pin; the path is the directory joined with the node name, for example
     * /sys/senter_ctrl/scan_en.
     */
    public enum GpioPin implements BaseController.GpioPin {
        _3V3_EN("/sys/senter_ctrl/", "3v3_en"),
        _5IN1_GPIO("/sys/senter_ctrl/", "5in1_gpio"),
        _5IN_BAT_EN("/sys/senter_ctrl/", "5in_bat_en"),
        BACK_5V_EN("/sys/senter_ctrl/", "back_5v_en"),
        BACK_GPIO1("/sys/senter_ctrl/", "back_gpio1"),
        BACK_GPIO2("/sys/senter_ctrl/", "back_gpio2"),
        BAT_BACK_EN("/sys/senter_ctrl/", "bat_back_en"),
        DEMO_OTG_EN("/sys/senter_ctrl/", "demo_otg_en"),
        GPIO_REDLIGHT("/sys/senter_ctrl/", "gpio_redlight"),
        LAN1_3V3_EN("/sys/senter_ctrl/", "lan1_3v3_en"),
        LAN1_SW("/sys/senter_ctrl/", "lan1_sw"),
        OPT_EN("/sys/senter_ctrl/", "opt_en"),
        SCAN_EN("/sys/senter_ctrl/", "scan_en"),
        UART4_3V3_EN("/sys/senter_ctrl/", "uart4_3v3_en"),
        USB_SEL("/sys/senter_ctrl/", "usb_sel"),
        USB_SS_EN("/sys/senter_ctrl/", "usb_ss_en"),
        USW_PD("/sys/senter_ctrl/", "usw_pd"),
        USW_SEL("/sys/senter_ctrl/", "usw_sel"),
        WIFI_PWR_EN("/sys/senter_ctrl/", "wifi_pwr_en");

        public final String identificationByName;
        public final String gpioNodeName;

        GpioPin(String directory, String gpioNodeName) {
            identificationByName = directory + gpioNodeName;
            this.gpioNodeName = gpioNodeName;
        }

        /**
         * Writes "1" for true and "0" for false. Synchronizing on each constant keeps writes to
         * the same node from overlapping within this process.
         */
        @Override
        public synchronized void setValue(boolean value) {
            FileUtil.writeFile(value ? "1" : "0", getIdentification());
        }

        @Override
        public synchronized String getIdentification() {
            return identificationByName;
        }

        /**
         * True only when the file content equals "1" ignoring case; any other content gives false.
         */
        @Override
        public synchronized Boolean isEnabled() {
            return "1".equalsIgnoreCase(FileUtil.readFile(getIdentification()));
        }
    }

    /**
     * Serializes threads with the static fair lock and processes with a FileLock on lockFile,
     * which only the outermost hold takes. The stream and channel stay open between holds and are
     * reused.
     */
    public static final class CheckLocker {

        public static final File lockFile = FileUtil.file("/data2/sdk/FunctionPowerStatementCheck");
        /**
         * Static, so every CheckLocker instance shares this in-process lock, while the file-lock
         * fields belong to each instance.
         */
        public static final java.util.concurrent.locks.ReentrantLock lock = new ReentrantLock(true);
        public FileChannel lockChannel;
        public FileOutputStream lockStream;

        public FileLock fileLock;

        public CheckLocker() {
            ensureLockFile();
        }

        /**
         * Creates the file and its parent with shell commands and widens permissions when the file
         * is not writable. It runs from the constructor and after each failed lock attempt.
         */
        public static void ensureLockFile() {
            {
                // 如果文件/data2/sdk/FunctionPowerStatementCheck不存在，那么亲自创建之
                if (!lockFile.exists()) {
                    ShellExecutor.execute("mkdir -p " + lockFile.getParent());
                    ShellExecutor.execute("touch " + lockFile);
                }
                // 如果文件/data2/sdk/FunctionPowerStatementCheck不可写，那么提升其权限
                if (!lockFile.canWrite()) {
                    ShellExecutor.execute("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
                    ShellExecutor.execute("chmod 755 /data2/sdk");
                    ShellExecutor.execute("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
                }
            }
        }

        // Takes the in-process lock and, on the first hold, the file lock shared with other processes,
        // retrying until the file lock is obtained
        public void acquire() {
            LogUtil.verbose(getTag(), "CheckLocker lock:");

            // Nested acquires by the same thread only raise the hold count; the file lock is taken
            // on the first hold.
            lock.lock();

            if (lock.getHoldCount() == 1) {
                if (fileLock != null) {
                    throw new IllegalStateException("fileLock!=null");
                } else {
                    // Clears the interrupt status before blocking, because FileChannel.lock throws
                    // ClosedByInterruptException and closes the channel on an interrupted thread.
                    // The status is restored once the lock is held.
                    boolean isInterrupted = Thread.interrupted();

                    while (true) {

                        try {
                            if (lockStream == null) {
                                lockStream = new FileOutputStream(lockFile);
                            } else {
                            }
                            if (lockChannel == null || !lockChannel.isOpen()) {
                                lockChannel = lockStream.getChannel();
                            } else {
                            }
                            // Blocks until no other process holds a lock on this file.
                            fileLock = lockChannel.lock();
                            if (isInterrupted) {
                                Thread.currentThread().interrupt();
                            }
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs only after a failure: it recreates the file if needed, records
                            // any interrupt, and closes and discards the stream and channel so the
                            // next pass reopens them.
                            if (fileLock == null) {
                                ensureLockFile();
                                if (Thread.interrupted()) {
                                    isInterrupted = true;
                                }

                                if (lockChannel != null) {
                                    try {
                                        lockChannel.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                lockChannel = null;
                                if (lockStream != null) {
                                    try {
                                        lockStream.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                lockStream = null;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Must be called by the acquiring thread, once per acquire. Only the last release frees
         * the file lock, and it clears fileLock before unlocking so the next first acquire does
         * not see a stale lock.
         */
        public void release() {
            LogUtil.verbose(getTag(), "CheckLocker release:");

            if (!lock.isLocked()) {
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            }

            if (!lock.isHeldByCurrentThread()) {
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            }


            if (lock.getHoldCount() == 1) {
                if (fileLock != null) {
                    // Retries until the lock reports invalid, so a release that throws is
                    // attempted again.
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
            lock.unlock();
        }
    }
}
