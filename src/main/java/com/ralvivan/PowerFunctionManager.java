/*
 * Controls the device's hardware power and network functions. Each FunctionPower constant holds a
 * state for every one of 26 control files under /sys: drive it high, drive it low, or leave it.
 * takeEffectOn and takeEffectOff write those values. Before any pin changes, the function is
 * claimed through its own ProcessMutex, and the claim is refused while a function that
 * PowerConflictTable pairs with it as FALSE is obtained. Claims, releases and pin updates in
 * FunctionPower run inside the shared FileLocker, which pairs a fair in-process lock with an OS
 * file lock. Network actions go out as ProtocolClient requests, and GPS is toggled by broadcasts.
 */
package com.ralvivan;

import static com.ralvivan.BaseController.GpioPin.PinState.l;
import static com.ralvivan.BaseController.GpioPin.PinState.o;
import static com.ralvivan.BaseController.GpioPin.PinState.x;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.SystemProperties;

import com.ralvivan.BaseController.GpioPin.PinState;
import com.ralvivan.DeviceController.BarcodeScanner;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class PowerFunctionManager extends BaseController {
    /**
     * Log tag used by every LogUtil call in FunctionPower and FileLocker; the network helpers log
     * under their own literal tag instead.
     */
    public static final String logTag = "com.ralvivan.wl0";

    /**
     * Created during class initialisation, so its constructor's ensureDirectories call runs before
     * any FunctionPower method first locks through getLocker.
     */
    public static final FileLocker fileLocker = new FileLocker();

    public static String getTag() {
        return logTag;
    }

    /**
     * FunctionPower brackets each claim, release and pin update with lock()/unlock() on this
     * instance; the calls nest freely because the thread lock underneath is reentrant.
     */
    public static FileLocker getLocker() {
        return fileLocker;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isTelephoneMicPowerNeeded() {
        return false;
    }

    /**
     * Maps the pin type to its FunctionPower and powers it on. That claims the function first and
     * throws IllegalStateException when a conflicting function is obtained; any other pin type
     * does nothing.
     */
    @Override
    public void registerOnuListener(final OnuPinType p) {
        switch (p) {
            case ONU2Pin:
                FunctionPower.Onu2Pin.takeEffectOn();
                return;
            case ONU3Pin:
                FunctionPower.Onu.takeEffectOn();
            default:
                break;
        }
    }

    /**
     * Counterpart of registerOnuListener: lowers the function's high-marked pins that no other
     * active function shares, then drops its claim.
     */
    @Override
    public void unregisterOnuListener(final OnuPinType p) {
        switch (p) {
            case ONU2Pin:
                FunctionPower.Onu2Pin.takeEffectOff();
                return;
            case ONU3Pin:
                FunctionPower.Onu.takeEffectOff();
            default:
                break;
        }
    }

    @Override
    public Set<TestType> checkFunctionCollisions(final TestType type) {
        // For every FunctionPower tied to the given TestType, adds the TestTypes of the functions
        // currently blocking it. The set is empty when nothing blocks, and also when this process
        // already holds the function, because getConflictingFunctions answers empty in that case.
        Set<TestType> conflictingFunctions = new HashSet<TestType>();
        for (FunctionPower functionPower : FunctionPower.values()) {
            if (FunctionPower.getStatementedFunction(functionPower) == type) {
                Set<FunctionPower> funSet = FunctionPower
                        .getConflictingFunctions(functionPower);
                for (FunctionPower conflictedFunPwr : funSet) {
                    conflictingFunctions.add(FunctionPower
                            .getStatementedFunction(conflictedFunPwr));
                }
            }
        }
        return Collections.unmodifiableSet(conflictingFunctions);
    }

    @Override
    public boolean hasPrivateStorageFile() {
        // True while the Onu2Pin or the Onu mutex reports locked, as read by isObtained.
        return FunctionPower.Onu2Pin.isObtained() || FunctionPower.Onu.isObtained();
    }

    @Override
    public File getPrivateFile() {
        File result = FileUtil.file("/sys/senter_ctrl/9897_mode");
        return result;
    }

    @Override
    public String getTelephoneSerialPortPath() {
        // The telephone uses the same serial port as PON, and the barcode scanner also reports
        // /dev/ttyMSM0.
        return getPonSerialPortPath();
    }

    @Override
    public String getPonSerialPortPath() {
        return "/dev/ttyMSM0";
    }

    @Override
    public String getCableTesterSerialPortPath() {
        return "/dev/ttyMSM2";
    }

    @Override
    public void stopPppoeDial() {
        stopPppoe();
    }

    /**
     * Calls stopDhcp directly and discards its boolean result.
     */
    public void stopDhcpAsync() {
        stopDhcp();
    }

    /**
     * True while the Xdsl mutex reports locked, as read by isObtained.
     */
    public boolean isXdslLocked() {
        return FunctionPower.Xdsl.isObtained();
    }

    @Override
    public void startLookfor() {
        FunctionPower.Lookfor.takeEffectOn();
    }

    @Override
    public void stopLookfor() {
        FunctionPower.Lookfor.takeEffectOff();
    }

    @Override
    public void powerOnDmm() {
        FunctionPower.Dmm.takeEffectOn();
    }

    @Override
    public void powerOffDmm() {
        FunctionPower.Dmm.takeEffectOff();
    }

    @Override
    public void powerOnTelephone1() {
        // Only raises _5IN1_EN through enable5in1Pin; it neither claims Telephone nor touches the
        // other Telephone pins, which powerOnTelephone0 sets.
        FunctionPower.enable5in1Pin(FunctionPower.Telephone);
    }

    @Override
    public void telephoneOff() {
        // Lowers every pin Telephone marks high, _5IN1_EN included, unless another active function
        // marks the same pin high; then drops the claim.
        FunctionPower.Telephone.takeEffectOff();
    }

    @Override
    public void powerOnTelephone0() {
        // takeEffectOn claims Telephone but writes no pins for it. enableSpecialPins then raises
        // the Telephone pins other than _5IN1_EN: _5IN_BAT_EN, _5IN1_GPIO, ADSL_5V_EN, ADSL_EN,
        // TRACKER_EN, ADSL_CL_EN and SENTER_ADSL_AUDIO_SEL.
        FunctionPower.Telephone.takeEffectOn();
        FunctionPower.enableSpecialPins(FunctionPower.Telephone);
    }

    @Override
    public void powerOnCableTester() {
        FunctionPower.CableTester.takeEffectOn();
    }

    @Override
    public void powerOffCableTester() {
        FunctionPower.CableTester.takeEffectOff();
    }

    @Override
    public void powerOffModem() {
        FunctionPower.Xdsl.takeEffectOff();
    }

    @Override
    public void powerOnModem() {
        // For Xdsl, takeEffectOn uses enableUartPins instead of the row loop. It writes the same
        // four values the Xdsl row marks: ADSL_5V_EN, DSL_VBAT_EN and UART_IC_PWR_EN high, ADSL_EN
        // low.
        FunctionPower.Xdsl.takeEffectOn();
    }

    public void powerOffDuplexPon() {
        FunctionPower.DuplexPon.takeEffectOff();
    }

    public void powerOnDuplexPon() {
        // The DuplexPon row marks only _5IN1_EN and _5IN_BAT_EN high; every other pin is left
        // untouched.
        FunctionPower.DuplexPon.takeEffectOn();
    }

    @Override
    public void startNetcard() {

        // enableEthernet waits up to 15 s for the reply, and its boolean result is not passed on.
        enableEthernet();
    }

    @Override
    public void stopNetcard() {

        disableEthernet();
    }

    @Override
    public void startDhcp() {

        LogUtil.debug("SystemCtlST327V5", "startDHCP in");
        // Sends stopDHCP and then startDHCP as two blocking requests of up to 10 s each; neither
        // result is checked, so startDhcp reports no failure to its caller.
        stopDhcp();
        requestDhcp();
    }

    @TargetApi(12)
    public boolean stopGps(Context context) {
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in packages that are in
        // the stopped state.
        Intent gpsIntent = new Intent("senter.system.action.CLOSE_GPS");
        gpsIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        context.sendBroadcast(gpsIntent);
        // Returns true when the GPS provider reports disabled at the moment of this check.
        return !isGpsEnabled(context);
    }

    @TargetApi(12)
    public boolean openGps(Context context) {
        Intent gpsIntent = new Intent("senter.system.action.OPEN_GPS");
        gpsIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(gpsIntent);
        return isGpsEnabled(context);
    }

    @TargetApi(19)
    public boolean isGpsEnabled(Context context) {
        // Reads the enabled state of LocationManager's GPS provider; openGps and stopGps both
        // report their result through this.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public String[] getPppoeCredentials() {
        List<String> accountReturnList;
        String[] account = new String[]{"", ""};
        // Reads /data/aimInfo through a shell and parses its first remaining line. The line must
        // hold exactly four whitespace-separated tokens, "user NAME password PASS", with the
        // keywords compared case-insensitively. For example, "USER  u1  Password p1" gives
        // {"u1","p1"}; any other shape gives null.
        accountReturnList = ShellExecutor.execute("cat /data/aimInfo");
        //过滤掉第一行shell返回值
        while (accountReturnList.size() > 0 && accountReturnList.get(0).contains("cat /data/aimInfo")) {
            accountReturnList.remove(0);
        }
        if (accountReturnList.size() == 0 || accountReturnList.get(0) == null) {
            return null;
        }
        String inline = accountReturnList.get(0);
        // Quick rejection of lines that contain no "user" in any letter case, before any
        // splitting.
        if (!inline.toUpperCase().contains("user".toUpperCase())) {
            return null;
        }
        // Runs of spaces or tabs collapse to one space so the token count stays fixed. A line with
        // leading whitespace still splits into an empty first token, gives five tokens and is
        // rejected.
        inline = inline.replaceAll("\\s+", " ");
        String inlineArray[] = inline.split(" ");
        if (inlineArray.length != 4) {
            return null;
        }
        if (inlineArray[0].toLowerCase().equals("user".toLowerCase())) {
            account[0] = inlineArray[1];
        } else {
            return null;
        }
        if (inlineArray[2].toLowerCase().equals("password".toLowerCase())) {
            account[1] = inlineArray[3];
        } else {
            return null;
        }
        return account;
    }

    /**
     * Each constant names one control file; identificationByName is its full path, e.g. ADSL_EN
     * maps to /sys/senter_ctrl/adsl_en. The FunctionPower constructor takes its 26 pin states in
     * this same declaration order.
     */
    public enum GpioPin implements BaseController.GpioPin {
        _5IN1_EN("/sys/senter_ctrl/", "5in1_en"),
        _5IN1_GPIO("/sys/senter_ctrl/", "5in1_gpio"),
        _5IN_BAT_EN("/sys/senter_ctrl/", "5in_bat_en"),
        ADSL_5V_EN("/sys/senter_ctrl/", "adsl_5v_en"),
        ADSL_CL_EN("/sys/senter_ctrl/", "adsl_cl_en"),
        ADSL_EN("/sys/senter_ctrl/", "adsl_en"),
        BACK_5V_EN("/sys/senter_ctrl/", "back_5v_en"),
        BACK_GPIO1("/sys/senter_ctrl/", "back_gpio1"),
        BACK_GPIO2("/sys/senter_ctrl/", "back_gpio2"),
        BAT_BACK_EN("/sys/senter_ctrl/", "bat_back_en"),
        DSL_VBAT_EN("/sys/senter_ctrl/", "dsl_vbat_en"),
        GPIO_REDLIGHT("/sys/senter_ctrl/", "gpio_redlight"),
        LAN1_3V3_EN("/sys/senter_ctrl/", "lan1_3v3_en"),
        ONU_BAT_EN("/sys/senter_ctrl/", "onu_bat_en"),
        OPT_EN("/sys/senter_ctrl/", "opt_en"),
        SENTER_ADSL_AUDIO_SEL("/sys/senter_ctrl/", "senter_adsl_audio_sel"),
        SENTER_GPS_EN("/sys/senter_ctrl/", "senter_gps_en"),
        TRACKER_EN("/sys/senter_ctrl/", "tracker_en"),
        TRACKER_PWR_EN("/sys/senter_ctrl/", "tracker_pwr_en"),
        UART_IC_PWR_EN("/sys/senter_ctrl/", "uart_ic_pwr_en"),
        UART_SEL1("/sys/senter_ctrl/", "uart_sel1"),
        UART_SEL2("/sys/senter_ctrl/", "uart_sel2"),
        USB_SEL("/sys/senter_ctrl/", "usb_sel"),
        USB_SS_EN("/sys/senter_ctrl/", "usb_ss_en"),
        SENTER_POWER("/sys/hardware_scan_ctrl/", "senter_power"),
        SENTER_START_SCAN("/sys/hardware_scan_ctrl/", "senter_start_scan");

        public final String identificationByName;
        public final String gpioNodeName;

        // 构造器
        private GpioPin(final String prefixPath, final String gpioNodeName) {
            this.identificationByName = prefixPath + gpioNodeName;
            this.gpioNodeName = gpioNodeName;
        }

        @Override
        public synchronized void setValue(final boolean isEnable) {
            // Writes "1" or "0" to the file. The method is synchronized on the constant, so writes
            // to one pin from this process do not interleave; writes to different pins do not wait
            // on each other.
            String enableString = isEnable ? "1" : "0";
            FileUtil.writeFile(enableString, getIdentification());
        }

        @Override
        public synchronized String getIdentification() {
            return identificationByName;
        }

        @Override
        public synchronized Boolean isEnabled() {
            // Any content other than "1" (case ignored) reads as false.
            return "1".equalsIgnoreCase(FileUtil.readFile(getIdentification()));
        }

    }

    /**
     * Each constant has a row of 26 PinState values in GpioPin order. l means takeEffectOn drives
     * the pin high and releaseOwnedPins may later drive it low; o means takeEffectOn drives it
     * low; x leaves it untouched. Example: Pon sets OPT_EN, UART_IC_PWR_EN and UART_SEL1 high and
     * UART_SEL2 low, leaving the other 22 pins as they are.
     */
    public enum FunctionPower {
        Pon(TestType.Pon, x, x, x, x, x, x, x, x,
                x, x, x, x, x, x, l, x, x,
                x, x, l, l, o, x, x, x, x,
                "Pon"),

        CableTester(TestType.CableTester, x, x, x, l, o, l,
                x, x, x, x, x, x, x, x, l,
                x, x, l, x, l, l, o, x, x,
                x, x, "CableTester"),

        RedLight(TestType.RedLight, x, x, x, x, x, x, x,
                x, x, x, x, l, x, x, x, x,
                x, x, x, x, x, x, x, x, x,
                x, "RedLight"),

        Lookfor(TestType.Lookfor, x, x, x, l, x, l, x,
                x, x, x, x, x, x, x, x, x,
                x, o, l, x, x, x, x, x, x,
                x, "Lookfor"),

        Xdsl(TestType.Xdsl, x, x, x, l, x, o, x,
                x, x, x, l, x, x, x, x, x,
                x, x, x, l, x, x, x, x, x,
                x, "Xdsl"),

        Onu(TestType.Onu, x, x, x, l, x, x, x, x,
                x, x, l, x, x, l, x, x, x,
                x, x, x, x, x, x, x, x, x,
                "Onu3Pin"),

        Onu2Pin(TestType.Onu2Pin, x, x, x, x, x, x, x,
                x, x, x, o, x, x, l, x, x,
                x, x, x, x, x, x, x, x, x,
                x, "Onu2Pin"),

        Telephone(TestType.Telephone, l, l, l, l, l, l, x,
                x, x, x, x, x, x, x, x, l,
                x, l, x, x, x, x, x, x, x,
                x, "Telephone"),

        Dmm(TestType.Dmm, l, l, l, l, l, l, x, x,
                x, x, x, x, x, x, x, x, x,
                l, x, x, x, x, x, x, x, x,
                "Dmm"),

        Tdr(TestType.Tdr, l, l, l, l, l, l, x, x,
                x, x, x, x, x, x, x, x, x,
                l, x, x, x, x, x, x, x, x,
                "TDR"),

        /**
         * Barcode marks UART_IC_PWR_EN, SENTER_POWER and SENTER_START_SCAN high and both UART_SEL
         * pins low, so powering it on leaves the scan trigger pin high.
         */
        Barcode(TestType.Barcode, x, x, x, x, x, x, x,
                x, x, x, x, x, x, x, x, x,
                x, x, x, l, o, o, x, x, l,
                l, "Barcode"),

        DuplexPon(TestType.DuplexPon, l, x, l, x, x, x, x,
                x, x, x, x, x, x, x, x, x,
                x, x, x, x, x, x, x, x, x,
                x, "DuplexPon"),

        /**
         * Impedance has no PowerConflictTable row, so its conflict map stays empty: it never
         * reports a conflict, and no other function lists it.
         */
        Impedance(TestType.Impedance, x, x, x, l, x, l, x,
                x, x, x, x, x, x, x, l, x,
                x, l, x, l, l, o, x, x, x,
                x, "Impedance");

        /**
         * Each row gives up to 12 codes in the column order of realFs in the static block. A 0 is
         * stored as FALSE, a 1 as TRUE, and an 8 stores nothing. Example: P1 (Xdsl) skips columns
         * 0-6, stores FALSE against Xdsl, Onu2Pin and Tdr, and TRUE against Barcode and DuplexPon.
         */
        public enum PowerConflictTable {
            P12(FunctionPower.DuplexPon, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0),
            P11(FunctionPower.Barcode, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0),
            P10(FunctionPower.Tdr, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0),
            P9(FunctionPower.Onu2Pin, 8, 8, 8, 8, 8, 8, 8, 8, 0, 1, 1, 1),
            P1(FunctionPower.Xdsl, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 1, 1),
            P2(FunctionPower.Lookfor, 8, 8, 8, 8, 8, 8, 0, 0, 1, 0, 1, 1),
            P3(FunctionPower.Dmm, 8, 8, 8, 8, 8, 0, 0, 0, 1, 0, 0, 0),
            P4(FunctionPower.Telephone, 8, 8, 8, 8, 0, 0, 0, 0, 1, 0, 0, 0),
            P5(FunctionPower.RedLight, 8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 1, 1),
            P6(FunctionPower.Pon, 8, 8, 0, 1, 1, 1, 1, 1, 1, 1, 0, 1),
            P7(FunctionPower.CableTester, 8, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 1),
            /**
             * The only full row. Onu against itself is 0, so getConflictingFunctions(Onu) lists
             * Onu whenever Onu is obtained but not held here.
             */
            P8(FunctionPower.Onu, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1, 1, 1);

            public final FunctionPower functionPowerStatement;
            /**
             * A row longer than 12 codes fails class initialisation when realFs is indexed past
             * its end; a shorter row leaves its trailing columns without entries.
             */
            public final int[] fs;

            PowerConflictTable(final FunctionPower functionPowerStatement, final int... fs) {
                this.functionPowerStatement = functionPowerStatement;
                this.fs = fs;
            }

            /**
             * Outer key is a function; the inner map gives TRUE or FALSE for each other function
             * that has an entry and returns null for a pair with none. Both levels are
             * unmodifiable once built.
             */
            public static final Map<FunctionPower, Map<FunctionPower, Boolean>> info;

            public static synchronized Map<FunctionPower, Map<FunctionPower, Boolean>> getConflictMatrix() {
                return info;
            }

            static {
                // Every FunctionPower starts with an empty inner map, Impedance included, so get
                // on the outer map never returns null for a FunctionPower key.
                final Map<FunctionPower, Map<FunctionPower, Boolean>> colums = new HashMap<FunctionPower, Map<FunctionPower, Boolean>>();
                //the order can not be modified
                final FunctionPower[] realFs = new FunctionPower[]{
                        FunctionPower.Onu,
                        FunctionPower.CableTester,
                        FunctionPower.Pon,
                        FunctionPower.RedLight,
                        FunctionPower.Telephone,
                        FunctionPower.Dmm,
                        FunctionPower.Lookfor,
                        FunctionPower.Xdsl,
                        FunctionPower.Onu2Pin,
                        FunctionPower.Tdr,
                        FunctionPower.Barcode,
                        FunctionPower.DuplexPon
                };
                for (FunctionPower pwr : FunctionPower.values())
                    colums.put(pwr, new HashMap<FunctionPower, Boolean>());

                for (PowerConflictTable t : PowerConflictTable.values()) {
                    final FunctionPower row = t.functionPowerStatement;
                    final int[] conflicts = t.fs;
                    //将行头置入列中
                    for (int i = 0; i < conflicts.length; i++) {
                        // Each code is written into both the row's map and the column's map, so a
                        // lookup answers the same in either direction. A code other than 0, 1 or 8
                        // throws and fails class initialisation.
                        Boolean isConflict;
                        if (conflicts[i] == 0)
                            isConflict = Boolean.FALSE;
                        else if (conflicts[i] == 1)
                            isConflict = Boolean.TRUE;
                        else if (conflicts[i] == 8)
                            continue;
                        else
                            throw new IllegalArgumentException();
                        colums.get(row).put(realFs[i], isConflict);
                        colums.get(realFs[i]).put(row, isConflict);
                    }
                }
                // The inner maps are wrapped only after the loop, because the loop writes into
                // them from both sides.
                for (FunctionPower pwr : FunctionPower.values())
                    colums.put(pwr, Collections.unmodifiableMap(colums
                            .get(pwr)));
                info = Collections.unmodifiableMap(colums);
            }
        }

        /**
         * Filled once by the constructor; takeEffectOn and releaseOwnedPins read it to decide
         * which pins to write.
         */
        public final Map<GpioPin, PinState> pinsStates = new HashMap<GpioPin, PinState>();

        public final TestType statementedFunction;

        /**
         * Takes the test type, one PinState per GpioPin in declaration order, and a name. The name
         * keys this function's mutex as "FunctionPowerStatementFlag.<name>". Onu passes "Onu3Pin"
         * and Tdr passes "TDR", so the mutex name need not equal the constant name.
         */
        private FunctionPower(final TestType statementedFunction,
                              final PinState p1, final PinState p2, final PinState p3, final PinState p4, final PinState p5, final PinState p6, final PinState p7,
                              final PinState p8, final PinState p9, final PinState p10, final PinState p11, final PinState p12, final PinState p13, final PinState p14, final PinState p15,
                              final PinState p16, final PinState p17, final PinState p18, final PinState p19, final PinState p20, final PinState p21, final PinState p22, final PinState p23,
                              final PinState p24, final PinState p25, final PinState p26, String debugString) {
            this.statementedFunction = statementedFunction;
            pinsStates.put(GpioPin._5IN1_EN, p1);
            pinsStates.put(GpioPin._5IN1_GPIO, p2);
            pinsStates.put(GpioPin._5IN_BAT_EN, p3);

            pinsStates.put(GpioPin.ADSL_5V_EN, p4);
            pinsStates.put(GpioPin.ADSL_CL_EN, p5);
            pinsStates.put(GpioPin.ADSL_EN, p6);
            pinsStates.put(GpioPin.BACK_5V_EN, p7);

            pinsStates.put(GpioPin.BACK_GPIO1, p8);
            pinsStates.put(GpioPin.BACK_GPIO2, p9);
            pinsStates.put(GpioPin.BAT_BACK_EN, p10);
            pinsStates.put(GpioPin.DSL_VBAT_EN, p11);

            pinsStates.put(GpioPin.GPIO_REDLIGHT, p12);
            pinsStates.put(GpioPin.LAN1_3V3_EN, p13);
            pinsStates.put(GpioPin.ONU_BAT_EN, p14);
            pinsStates.put(GpioPin.OPT_EN, p15);

            pinsStates.put(GpioPin.SENTER_ADSL_AUDIO_SEL, p16);
            pinsStates.put(GpioPin.SENTER_GPS_EN, p17);
            pinsStates.put(GpioPin.TRACKER_EN, p18);
            pinsStates.put(GpioPin.TRACKER_PWR_EN, p19);

            pinsStates.put(GpioPin.UART_IC_PWR_EN, p20);
            pinsStates.put(GpioPin.UART_SEL1, p21);
            pinsStates.put(GpioPin.UART_SEL2, p22);
            pinsStates.put(GpioPin.USB_SEL, p23);

            pinsStates.put(GpioPin.USB_SS_EN, p24);
            pinsStates.put(GpioPin.SENTER_POWER, p25);
            pinsStates.put(GpioPin.SENTER_START_SCAN, p26);

            __protectionMutex = new Mutex.ProcessMutex("FunctionPowerStatementFlag" + "." + debugString);

            // Holds the rule that every GpioPin receives a state; a constant breaking it fails
            // enum initialisation.
            if (pinsStates.size() != GpioPin.values().length)
                throw new IllegalArgumentException();//there is a gpio not be set
        }

        public static TestType getStatementedFunction(final FunctionPower pwr) {
            return pwr.statementedFunction;
        }

        public static void enable5in1Pin(final FunctionPower _this) {
            _this.enable5in1En();
        }

        public static void enableSpecialPins(final FunctionPower _this) {
            _this.enableAdslPins();
        }

        /**
         * Returns the obtained functions whose matrix entry with fp is FALSE. If fp is already
         * held by this process, the answer is empty, so re-obtaining never blocks. fp itself is
         * listed when its self-entry is FALSE and it is obtained but not held here.
         */
        public static Set<FunctionPower> getConflictingFunctions(
                final FunctionPower fp) {
            //只返回由此FP和FP产生的冲突
            Set<FunctionPower> conflictingFunctions = new HashSet<FunctionPower>();
            try {
                getLocker().lock();
                if (fp.isLocked()) {
                    return Collections.unmodifiableSet(new HashSet<FunctionPower>());
                }
                Map<FunctionPower, Boolean> conflictingTable = new HashMap<>
                        (PowerConflictTable.getConflictMatrix().get(fp));
                Set<FunctionPower> fps = conflictingTable.keySet();
                for (FunctionPower function : fps) {
                    Boolean isConflicting = conflictingTable.get(function);
                    // a FALSE entry in the matrix marks functions that cannot run together
                    if (isConflicting != null && !isConflicting) {
                        // fp only reaches this loop when it is not held here, so for fp itself
                        // only isObtained decides.
                        if ((function != fp || !function.isLocked()) && function.isObtained()) {
                            conflictingFunctions.add(function);
                        }
                    }
                }
            } finally {
                getLocker().unlock();
            }
            return Collections.unmodifiableSet(conflictingFunctions);
        }

        /**
         * Snapshot of every function whose isObtained is true. Each query takes the locker
         * separately, so the set can go stale unless the caller already holds the locker, as
         * releaseOwnedPins does.
         */
        public static Set<FunctionPower> getActiveFunctions() {
            Set<FunctionPower> activeFps = new HashSet<FunctionPower>();
            for (FunctionPower function : FunctionPower.values()) {
                if (function.isObtained()) {
                    activeFps.add(function);
                }
            }
            return Collections.unmodifiableSet(activeFps);
        }

        /**
         * These pins are Telephone's l marks minus _5IN1_EN, so Telephone's takeEffectOff later
         * lowers all of them when they are unshared.
         */
        private void enableAdslPins() {
            GpioPin._5IN_BAT_EN.setValue(true);
            GpioPin._5IN1_GPIO.setValue(true);
            GpioPin.ADSL_5V_EN.setValue(true);
            GpioPin.ADSL_EN.setValue(true);
            GpioPin.TRACKER_EN.setValue(true);
            GpioPin.ADSL_CL_EN.setValue(true);
            GpioPin.SENTER_ADSL_AUDIO_SEL.setValue(true);

        }

        private void enable5in1En() {
            GpioPin._5IN1_EN.setValue(true);
        }

        private void enableUartPins() {
            GpioPin.UART_IC_PWR_EN.setValue(true);
            GpioPin.ADSL_5V_EN.setValue(true);
            GpioPin.DSL_VBAT_EN.setValue(true);
            GpioPin.ADSL_EN.setValue(false);
        }

        public final Mutex.ProcessMutex __protectionMutex;

        /**
         * The three queries read different mutex states. isObtained uses isLocked, isHeldElsewhere
         * uses isLockedByOthers, and isLocked uses isLockedHere. Conflict checks and
         * getActiveFunctions use isObtained; claim checks use isLocked.
         */
        public boolean isObtained() {
            try {
                getLocker().lock();
                return __protectionMutex.isLocked();
            } finally {
                getLocker().unlock();
            }
        }

        public synchronized boolean isHeldElsewhere() {
            try {
                getLocker().lock();
                return __protectionMutex.isLockedByOthers();
            } finally {
                getLocker().unlock();
            }
        }

        public boolean isLocked() {
            try {
                getLocker().lock();
                return __protectionMutex.isLockedHere();
            } finally {
                getLocker().unlock();
            }
        }

        /**
         * @return true if success
         */
        public synchronized boolean obtain() {
            // Order of the claim: a conflict check first, then an existing hold by this process
            // counts as success, otherwise one tryLock(0) attempt. All of it runs under the
            // locker, so the check and the lock form one step for every caller using the same lock
            // file.
            try {
                getLocker().lock();
                // getConflictingFunctions takes the locker again, which only raises the reentrant
                // hold count.
                Set<FunctionPower> conflictingFunctions = getConflictingFunctions(this);
                if (conflictingFunctions.size() > 0) {
                    StringBuilder errorMsg = new StringBuilder();
                    for (FunctionPower fp : conflictingFunctions) {
                        errorMsg.append(" " + fp.name());
                    }
                    // Names each blocking constant. For example, if CableTester is obtained,
                    // claiming Pon logs "obtain:Pon failed with collision : CableTester", since
                    // their matrix entry is 0.
                    LogUtil.info(PowerFunctionManager.getTag(), "obtain:" + statementedFunction.name() + " failed with collision :" + errorMsg);
                    return false;
                } else {
                    if (__protectionMutex.isLockedHere()) {//locked here
                        LogUtil.info(PowerFunctionManager.getTag(), "obtain:" + statementedFunction.name() + " is locked here");
                        return true;
                    } else {
                        LogUtil.debug(PowerFunctionManager.getTag(), "obtain:" + statementedFunction.name() + " is not locked here");
                        final boolean reLock = __protectionMutex.tryLock(0);
                        LogUtil.info(PowerFunctionManager.getTag(), "obtain:" + statementedFunction.name() + " reLock success? " + reLock);
                        return reLock;
                    }
                }
            } finally {
                getLocker().unlock();
            }
        }

        /**
         * Unlocks only when this process holds the mutex, so releasing an unheld function changes
         * nothing.
         */
        public synchronized void release() {
            try {
                getLocker().lock();
                if (__protectionMutex.isLockedHere()) {
                    __protectionMutex.unlock();
                }
            } finally {
                getLocker().unlock();
            }
        }

        /**
         * config the pins to the disable mode
         */
        public synchronized void takeEffectOff() {
            // releaseOwnedPins returns early unless the function is held here, so the pins must be
            // lowered before release() drops the claim.
            try {
                getLocker().lock();
                LogUtil.info(PowerFunctionManager.getTag(), "takeEffectOff:" + statementedFunction.name());
                releaseOwnedPins();
                //先释放IO再来release
                release();
            } finally {
                getLocker().unlock();
            }
        }

        /**
         * release pin resources
         */
        public synchronized void releaseOwnedPins() {
            // For each pin this function marks l, drives it low only when no other active function
            // also marks it l; pins marked o keep their value. Example: with Telephone active,
            // turning Dmm off lowers nothing, since Telephone marks all seven of Dmm's l pins.
            try {
                getLocker().lock();
                if (!isLocked()) {
                    // When the function is not held here, it prints a stack trace and returns, so
                    // takeEffectOff on an unheld function writes no pins.
                    new IllegalStateException("function is not obtained here").printStackTrace();
                    return;
                }
                // A copy is taken because getActiveFunctions returns an unmodifiable set, and this
                // function must remove itself from the set.
                Set<FunctionPower> activeFunctions = new HashSet<>(getActiveFunctions());
                activeFunctions.remove(this);
                for (GpioPin pin : GpioPin.values()) {
                    if (pinsStates.get(pin) == PinState.l) {
                        boolean isUsedByOtherProcess = false;
                        for (final FunctionPower item : activeFunctions) {
                            if (item.pinsStates.get(pin) == PinState.l) {
                                isUsedByOtherProcess = true;
                                break;
                            }
                        }
                        if (!isUsedByOtherProcess) {
                            pin.setValue(false);
                        }
                    }
                }
            } finally {
                getLocker().unlock();
            }
        }

        /**
         * config the pins to the able mode
         */
        public synchronized void takeEffectOn() {
            try {
                getLocker().lock();
                LogUtil.info(PowerFunctionManager.getTag(), "takeEffectOn:" + statementedFunction.name());
                // Claims first if needed, and throws IllegalStateException when obtain fails, so
                // no pin is written without a claim.
                if (!isLocked()) {
                    if (!obtain()) {
                        throw new IllegalStateException();
                    }
                }
                // Xdsl uses enableUartPins, and Telephone and Tdr write no pins here because their
                // callers drive them. Every other function writes its row: l high, o low, x
                // untouched.
                if (statementedFunction == TestType.Xdsl) {
                    enableUartPins();
                } else if ((statementedFunction != TestType.Telephone) && (statementedFunction != TestType.Tdr)) {
                    for (GpioPin pin : GpioPin.values()) {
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
    }

    /**
     * Mutual exclusion at two levels: a static fair ReentrantLock for threads in this process, and
     * an exclusive FileLock on the lock file for processes. Only a thread's outermost lock() takes
     * the file lock and only the matching outermost unlock() drops it, so nested pairs cost little
     * but must stay balanced.
     */
    public static final class FileLocker {
        public static final File lockFile = FileUtil.file(
                "/data2/sdk/FunctionPowerStatementCheck");

        public FileLocker() {
            ensureDirectories();
        }

        /**
         * Creates the parent directory and the file through a shell when the file is missing, and
         * changes ownership and modes when it is not writable. Shell results are not checked;
         * lock() calls this again after each failed attempt.
         */
        public static void ensureDirectories() {
            if (!lockFile.exists()) {
                ShellExecutor.execute("mkdir -p " + lockFile.getParent());
                ShellExecutor.execute("touch " + lockFile);
            }
            if (!lockFile.canWrite()) {
                ShellExecutor.execute("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
                ShellExecutor.execute("chmod 755 /data2/sdk");
                ShellExecutor.execute("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
            }
        }

        /**
         * Fair mode hands the lock to waiting threads in arrival order.
         */
        public static final ReentrantLock threadLock = new ReentrantLock(true);

        /**
         * After a successful lock, the stream and channel stay open past unlock and are reused by
         * the next outermost lock. They are closed and reset only after a failed attempt.
         */
        public FileOutputStream lockOutputStream;
        public FileChannel lockFileChannel;
        public FileLock fileLock;

        public void lock() {
            LogUtil.debug(PowerFunctionManager.getTag(), "CheckLocker lock:");

            threadLock.lock();
            // Nested acquisition: this thread already owns the file lock, so only the hold count
            // changes.
            if (threadLock.getHoldCount() != 1) {

            } else if (fileLock != null) {
                // At outermost entry no file lock may remain from an earlier call.
                throw new IllegalStateException("fileLock!=null");
            } else {
                boolean desireInterrupt = false;
                // The interrupt flag is cleared before locking because FileChannel.lock on an
                // interrupted thread closes the channel and throws ClosedByInterruptException. The
                // flag is restored once the lock is held.
                if (Thread.interrupted()) {
                    desireInterrupt = true;
                }
                // retry until the file lock is taken; an interrupt met meanwhile is restored afterwards
                while (true) {
                    try {
                        try {
                            if (lockOutputStream == null) {
                                lockOutputStream = new FileOutputStream(lockFile);
                            }
                            if (lockFileChannel == null || !lockFileChannel.isOpen()) {
                                lockFileChannel = lockOutputStream.getChannel();
                            }
                            // Blocks until no other process holds a lock on the file.
                            fileLock = lockFileChannel.lock();
                            if (desireInterrupt) {
                                Thread.currentThread().interrupt();
                            }
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } finally {
                        // Runs after every attempt that ended without a lock. It re-creates the
                        // file if needed, records any new interrupt, and discards the channel and
                        // stream so the next pass reopens them.
                        if (fileLock == null) {
                            ensureDirectories();
                            if (Thread.interrupted()) {
                                desireInterrupt = true;
                            }
                            try {
                                if (lockFileChannel != null) {
                                    lockFileChannel.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            lockFileChannel = null;
                            try {
                                if (lockOutputStream != null) {
                                    lockOutputStream.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            lockOutputStream = null;
                        }
                    }
                }
            }
        }

        /**
         * Must be called by the owning thread. Only the outermost release drops the file lock,
         * retrying release until the lock reports invalid. fileLock is cleared before the thread
         * lock is released, so the next thread's lock() finds it null.
         */
        public void unlock() {
            LogUtil.debug(PowerFunctionManager.getTag(), "CheckLocker release:");
            if (!threadLock.isLocked()) {
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            }
            if (!threadLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            }
            if (threadLock.getHoldCount() == 1) {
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
            threadLock.unlock();
        }
    }

    @Override
    public void setTdrPower(boolean isPowerOn) {
        // takeEffectOn claims Tdr but writes no pins. The seven pins raised below are exactly
        // Tdr's l marks, so takeEffectOff at power-off lowers them unless another active function
        // shares them.
        if (isPowerOn) {
            FunctionPower.Tdr.takeEffectOn();

            // the TDR front end needs these pins powered in sequence
            GpioPin._5IN1_EN.setValue(true);
            GpioPin.ADSL_5V_EN.setValue(true);
            GpioPin.ADSL_EN.setValue(true);
            GpioPin.TRACKER_EN.setValue(true);
            GpioPin.ADSL_CL_EN.setValue(true);
            // The two pauses block the calling thread for 140 ms in total before power-on returns.
            SystemClock.sleep(20);

            GpioPin._5IN1_GPIO.setValue(true);
            GpioPin._5IN_BAT_EN.setValue(true);
            SystemClock.sleep(120);
        } else {
            FunctionPower.Tdr.takeEffectOff();

        }
    }


    @Override
    public void redLightOn() {
        // RedLight's row marks only GPIO_REDLIGHT high.
        FunctionPower.RedLight.takeEffectOn();

    }

    @Override
    public void powerOffRedLight() {
        FunctionPower.RedLight.takeEffectOff();
    }


    @Override
    public void powerOnPon() {
        FunctionPower.Pon.takeEffectOn();

    }

    @Override
    public void powerOffPon() {
        FunctionPower.Pon.takeEffectOff();

    }


    @Override
    public void impedancePowerOn() {
        // Impedance has no conflict entries, so its claim is refused only when the tryLock attempt
        // fails.
        FunctionPower.Impedance.takeEffectOn();

    }

    @Override
    public void powerOffImpedance() {
        FunctionPower.Impedance.takeEffectOff();

    }


    @Override
    public BarcodeScanner getBarcodeScannerHandle() {
        return scanControl;
    }

    @Override
    public int checkPppoeState() {

        // Returns 1 without any request when the firmware version code is 235 or lower. Otherwise
        // it returns 3 when the request throws IOException, or the reply's message code within a 5
        // s limit.
        if (getSoftwareVersionCode() <= 235) {
            return 1;
        }

        OperateBean m2sOp = new OperateBean();
        m2sOp.setType(CommandCode2.getPppoeState);
        OperateResultBean resultBean = null;
        try {
            resultBean = ProtocolClient.request(m2sOp, OperateResultBean.class, 5000);
        } catch (IOException e) {
            e.printStackTrace();
            return 3;
        }
        return resultBean.getMsgCode();
    }

    private int getSoftwareVersionCode() {
        // The version code is the second dot-separated field of ro.software.version times 100,
        // plus the third. The default "L4501903.01.01.CN" gives 101, and "L4501903.02.36.CN" gives
        // 236; a missing or non-numeric field gives 0.
        String softwareVersion = SystemProperties.get("ro.software.version", "L4501903.01.01.CN");
        String[] softwareVersions = softwareVersion.split("\\.");
        int a = 0;
        int b = 0;
        try {
            a = Integer.parseInt(softwareVersions[1]) * 100;
            b += Integer.parseInt(softwareVersions[2]);

        } catch (Exception e) {
            return 0;
        }
        return a + b;
    }

    private boolean enableEthernet() {

        OperateBean m2sOp = new OperateBean();
        m2sOp.setType(CommandCode2.enableEthernet);
        OperateResultBean resultBean = null;
        try {
            // Waits up to 15 s; returns false on IOException, otherwise the reply's isOk.
            resultBean = ProtocolClient.request(m2sOp, OperateResultBean.class, 15000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return resultBean.isOk();
    }

    private boolean disableEthernet() {

        OperateBean m2sOp = new OperateBean();
        m2sOp.setType(CommandCode2.disableEthernet);
        OperateResultBean resultBean = null;
        try {
            // Waits up to 10 s; returns false on IOException, otherwise the reply's isOk.
            resultBean = ProtocolClient.request(m2sOp, OperateResultBean.class, 10000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return resultBean.isOk();
    }

    @Override
    public String getModelName() {
        return "/dev/ttyMSM2";
    }

    @Override
    public int getTelephoneBaudRate() {
        return 115200;
    }

    /**
     * Scanner whose trigger is the SENTER_START_SCAN pin. stopped is true when the pin was last
     * written low (or never written), and false after stopScan writes it high.
     */
    public BarcodeScanner scanControl = new BarcodeScanner() {
        public boolean stopped = true;

        // The trigger type is fixed to pin triggering: setTriggerType throws
        // UnsupportedOperationException and save does nothing.
        public ScannerSettings settings = new ScannerSettings() {

            @Override
            public TriggerType getTriggerType() {
                return TriggerType.TriggerByPin;
            }

            @Override
            public void setTriggerType(TriggerType triggerType) {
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
        public ScannerSettings getSettings() {
            return settings;
        }

        @Override
        public boolean isLocked() {
            return FunctionPower.Barcode.isLocked();
        }

        @Override
        public Set<TestType> obtain() {
            // An empty set means success. Otherwise it holds the TestTypes blocking Barcode, or
            // Barcode itself when the claim failed with no conflict listed, e.g. when the tryLock
            // attempt failed.
            final Set<TestType> res = new HashSet<>();
            if (!FunctionPower.Barcode.obtain()) {
                res.addAll(checkFunctionCollisions(TestType.Barcode));
                if (res.isEmpty()) {
                    res.add(TestType.Barcode);
                }
            }
            return res;
        }

        @Override
        public void powerOff() {
            // takeEffectOff lowers SENTER_START_SCAN, SENTER_POWER and UART_IC_PWR_EN when no
            // other active function marks them high; stopped is set to match.
            FunctionPower.Barcode.takeEffectOff();
            stopped = true;
        }

        @Override
        public void powerOn() {
            // The trigger is driven high before power-on, and takeEffectOn keeps it high because
            // Barcode marks it l.
            stopScan();
            FunctionPower.Barcode.takeEffectOn();
        }

        @Override
        public void release() {
            // Drops the Barcode claim without writing any pins.
            FunctionPower.Barcode.release();

        }

        @Override
        public void stopScan() {
            GpioPin.SENTER_START_SCAN.setValue(true);
            stopped = false;

        }

        @Override
        public void startScan() {
            // If the trigger was last written low, it is raised and held for 20 ms first, so every
            // call ends with a high-to-low change on the pin.
            if (stopped) {
                stopScan();
                SystemClock.sleep(20L);
            }
            GpioPin.SENTER_START_SCAN.setValue(false);
            stopped = true;
        }

        @Override
        public int getBaudRate() {
            return 9600;
        }

        @Override
        public String getSerialPortPath() {
            return "/dev/ttyMSM0";
        }


    };

    /**
     * Same 9600 rate that the scanner's getBaudRate reports.
     */
    public int getScanBaudRate() {
        return 9600;
    }

    private boolean stopPppoe() {
        LogUtil.debug("SystemCtlST327V5", "stopAllDhcpProcess in");
        OperateBean operateBean = new OperateBean();
        operateBean.setType(CommandCode2.stopPPPoE);
        OperateResultBean resultBean;
        try {
            // Waits up to 10 s; returns false on IOException, otherwise the reply's isOk.
            resultBean = ProtocolClient.request(operateBean, OperateResultBean.class, 10000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return resultBean.isOk();
    }

    @Override
    public int startPppoeDialWith(String userName, String password) {

        LogUtil.debug("SystemCtlST327V5", "startPPPoE in");

        // The account goes into the request as given; nothing here checks for empty or null
        // credentials.
        InnerPPPoEAccount account = new InnerPPPoEAccount(userName, password);
        OperateBean m2sOp = new OperateBean();
        m2sOp.setType(CommandCode2.startPPPoE);
        m2sOp.setPppoeAccount(account);
        OperateResultBean resultBean = null;
        try {
            // Waits up to 40 s; returns -239 on IOException, otherwise the reply's message code.
            resultBean = ProtocolClient.request(m2sOp, OperateResultBean.class, 40000);
        } catch (IOException e) {
            e.printStackTrace();
            return -239;
        }
        return resultBean.getMsgCode();
    }

    private boolean requestDhcp() {

        LogUtil.debug("SystemCtlST327V5", "stopAllDhcpProcess in");
        OperateBean operateBean = new OperateBean();
        operateBean.setType(CommandCode2.startDHCP);
        OperateResultBean resultBean;
        try {
            // Waits up to 10 s; returns false on IOException, otherwise the reply's isOk.
            resultBean = ProtocolClient.request(operateBean, OperateResultBean.class, 10000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return resultBean.isOk();

    }

    private boolean stopDhcp() {
        LogUtil.debug("SystemCtlST327V5", "stopAllDhcpProcess in");
        OperateBean operateBean = new OperateBean();
        operateBean.setType(CommandCode2.stopDHCP);
        OperateResultBean resultBean;
        try {
            // Waits up to 10 s; returns false on IOException, otherwise the reply's isOk.
            resultBean = ProtocolClient.request(operateBean, OperateResultBean.class, 10000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return resultBean.isOk();

    }
}
