/*
 * Drives the instrument's function power rails by writing GPIO sysfs nodes, and decides which test
 * functions may be powered at the same time across threads and across processes sharing one lock
 * file. Each FunctionPower constant pairs a per-pin state table with a named process mutex that
 * marks ownership. PowerStatement supplies a symmetric compatibility table, and
 * getCollidingFunctions checks it against every function whose mutex is currently locked. Every
 * ownership query and change runs inside CheckLocker, which nests a fair in-process lock with a
 * file lock so that each check-then-lock step is not interleaved. Controller callbacks map device
 * operations onto powerOn (obtain, then drive pins) or powerOff (lower pins no other powered
 * function needs, then release), network callbacks send single ProtocolClient commands, and the
 * barcode handle writes the scanner's own sysfs nodes.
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

public class FunctionPowerController2 extends BaseController {
    public static final String TAG = "com.ralvivan.tl0";
    /**
     * Single shared CheckLocker created when the class initializes, and its constructor makes sure
     * the lock file exists; every FunctionPower query and change locks this one object, so they
     * all share one in-process lock and one file lock.
     */
    public static final CheckLocker LOCKER = new CheckLocker();

    public static String getTag() {
        return TAG;
    }

    public static CheckLocker getLocker() {
        return LOCKER;
    }

    /**
     * Each constant names one GPIO node under filePath, and writing "1" or "0" to that node sets
     * the pin. Declaration order matters: FunctionPower.applyPinFive and applyAllPins select pins
     * by ordinal, so index 5 is XT_GPIO_CPU2, and reordering or inserting constants changes which
     * pin they single out.
     */
    public enum GpioPin implements com.ralvivan.BaseController.GpioPin {
        XT_OUT_5V_EN("xt_out_5v_en"), //
        XT_ID_GPIO2("xt_id_gpio2"), //
        XT_ADSL_EN("xt_adsl_en"), //
        XT_TRACKER_EN("xt_tracker_en"), //
        XT_VBAT_OUT_EN("xt_vbat_out_en"), //
        XT_GPIO_CPU2("xt_gpio_cpu2"), //
        XT_GPIO_REDLIGHT("xt_gpio_redlight"), //
        XT_GPIO_CPU1("xt_gpio_cpu1"), //
        XT_DSL_VBAT_EN("xt_dsl_vbat_en"), //
        XT_GPIO_SWITCH("xt_gpio_switch"), //
        XT_TRACKER_POWER_EN("xt_tracker_power_en"), //
        XT_ID_GPIO1("xt_id_gpio1"), //
        XT_ID_5V_EN("xt_id_5v_en"), //

        ;

        /**
         * 标准化的设备标识(gpio引脚在linux系统中表现为一个文件<br>
         * 此变量保留了它在系统中的位置)
         */
        public final String identificationByName;
        private static final String filePath = "/sys/devices/soc/soc:xt_dev/";
        /**
         * Cached lines from the GPIO debug listing, filled by refreshGpioStatus and read by
         * isGpioHigh. Both access it under the GpioPin.class monitor (static synchronized method
         * and explicit synchronized block), so a scan never sees a half-rebuilt list.
         */
        public static final List<String> gpioStatusInfo = new ArrayList<String>();
        /**
         * elapsedRealtime of the last completed refresh; isGpioHigh refuses to read the cache when
         * this stamp is more than 3000 ms old.
         */
        public static long gpioStatusInfoUpdateTime = 0L;
        public final String gpioNodeName;

        private GpioPin(String gpioNodeName) {
            this.identificationByName = filePath + gpioNodeName;
            this.gpioNodeName = gpioNodeName;
        }

        @Override
        public synchronized void setValue(boolean x) {
            // Lowering XT_VBAT_OUT_EN is ignored here, so neither PinState.o entries nor
            // clearOtherPins ever switch that rail off through this method; raising it still
            // writes "1".
            if (this == XT_VBAT_OUT_EN && !x) {
                // XT_VBAT_OUT_EN 不在此处关闭
                return;
            }
            FileUtil.writeFile(x ? "1" : "0", getIdentification());
        }

        /**
         * Compares the node's current content with var, ignoring case; isGpioHigh uses it for pins
         * whose level is read from their own node instead of from the debug listing.
         */
        private synchronized boolean matchesValue(String var) {
            if (TextUtils.isEmpty(var)) {
                throw new IllegalArgumentException("aim can't be null or blank");
            }
            return var.equalsIgnoreCase(FileUtil.readFile(getIdentification()));
        }

        @Override
        public synchronized String getIdentification() {
            return this.identificationByName;
        }

        @TargetApi(19)
        public synchronized static void refreshGpioStatus() {
            gpioStatusInfo.clear();
            String rawInfo = FileUtil.readFile("/d/gpio");
            String line;
            for (String lineTmp : rawInfo.split(Objects.requireNonNull(System.getProperty("line.separator", "\r\n")))) {
                line = lineTmp;
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                if ((line.contains("(xt_") || line.contains("scan")) && (line.contains("lo") || line.contains("hi"))) {
                    gpioStatusInfo.add(line.trim());
                }
            }
            gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
        }

        public boolean isGpioHigh(String gpio) {
            // With the initial stamp of 0 this throws until refreshGpioStatus has run, and
            // afterwards it throws whenever the last refresh is older than 3000 ms. For example, a
            // refresh at 10 000 ms allows reads up to 13 000 ms.
            if ((SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime) > 3000) {
                throw new IllegalStateException("please update gpio status info first");
            }

            String match;
            // These three pins are read from their own sysfs node, which must hold "1" (any case)
            // to count as high; the cache and the gpio argument are not consulted for them.
            if (this == XT_DSL_VBAT_EN || this == XT_TRACKER_POWER_EN || this == XT_TRACKER_EN) {
                return matchesValue("1");
            }
            // For other pins, the first cached line that contains the gpio text and ends with "hi"
            // makes the result true. With no such line, including an empty cache, the result is
            // false.
            synchronized (GpioPin.class) {
                for (int i = 0; i < gpioStatusInfo.size(); i++) {
                    match = gpioStatusInfo.get(i);
                    if (!TextUtils.isEmpty(match) && match.contains(gpio) && match.endsWith("hi")) {
                        LogUtil.print("SDK GPIO", "GPIO [" + gpio + "] is hi");
                        return true;
                    }
                }
            }

            LogUtil.print("SDK GPIO", "GPIO [" + gpio + "] is lo");
            return false;
        }

        @Override
        public synchronized Boolean isEnabled() {
            // Passes this pin's own node name, so a refresh within the last 3000 ms is required
            // here too. The monitor of this synchronized instance method is the constant itself,
            // separate from the GpioPin.class monitor guarding the cache.
            return isGpioHigh(gpioNodeName);
        }
    }

    /**
     * Each constant is one instrument function: its 13 PinStates give the level each GPIO needs,
     * and its ProcessMutex records who owns the function. PinState.l means drive the pin high,
     * PinState.o means drive it low, and any other state, such as x, leaves the pin unchanged.
     * Barcode is all x, so owning it never changes GPIO levels.
     */
    public enum FunctionPower { //
        /**
         * Arguments follow the constructor's parameter order (XT_ID_GPIO2, XT_ADSL_EN,
         * XT_OUT_5V_EN, XT_TRACKER_EN, XT_GPIO_CPU2, ...), not GpioPin declaration order. For
         * example, Pon's seventh and eighth states, l and l, raise XT_GPIO_CPU1 and
         * XT_VBAT_OUT_EN.
         */
        Pon(TestType.Pon, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.l,
                PinState.l, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, "Pon"),
        CableTester(TestType.CableTester, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                PinState.l, PinState.l, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, "CableTester"),
        RedLight(TestType.RedLight, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.l,
                PinState.x, PinState.l, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, "RedLight"),
        Lookfor(TestType.Lookfor, PinState.o, PinState.l, PinState.l, PinState.o, PinState.o, PinState.x,
                PinState.x, PinState.l, PinState.x, PinState.x, PinState.l, PinState.x, PinState.x, "Lookfor"),
        Xdsl(TestType.Xdsl, PinState.l, PinState.o, PinState.l, PinState.o, PinState.o, PinState.x, PinState.x,
                PinState.l, PinState.o, PinState.x, PinState.o, PinState.x, PinState.x, "Xdsl"),
        Onu(TestType.Onu, PinState.l, PinState.x, PinState.l, PinState.x, PinState.x, PinState.x, PinState.x,
                PinState.l, PinState.l, PinState.x, PinState.x, PinState.x, PinState.x, "Onu"),
        Onu2Pin(TestType.Onu2Pin, PinState.x, PinState.x, PinState.o, PinState.x, PinState.x, PinState.x,
                PinState.x, PinState.l, PinState.l, PinState.x, PinState.x, PinState.x, PinState.x, "Onu2Pin"),
        Barcode(TestType.Barcode, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, "Barcode"),
        TelePhone(TestType.Telephone, PinState.o, PinState.l, PinState.l, PinState.l, PinState.l, PinState.x,
                PinState.x, PinState.l, PinState.x, PinState.x, PinState.o, PinState.x, PinState.x, "Telephone"),
        Dmm(TestType.Dmm, PinState.o, PinState.l, PinState.l, PinState.l, PinState.l, PinState.x, PinState.x,
                PinState.l, PinState.x, PinState.x, PinState.o, PinState.x, PinState.x, "Dmm"),
        Fsm(TestType.Fsm, PinState.l, PinState.x, PinState.l, PinState.x, PinState.l, PinState.x, PinState.x,
                PinState.l, PinState.l, PinState.x, PinState.x, PinState.x, PinState.x, "Fsm"),
        Route(TestType.Route, PinState.x, PinState.x, PinState.l, PinState.x, PinState.x, PinState.x, PinState.x,
                PinState.l, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, "Route"),

        ;

        /**
         * 使用此方法来获取当前功能所声明对应的厂商接口功能
         */
        public static DeviceController.TestType getStatementedFunction(
                FunctionPower function) {
            return function.statementedFunction;
        }

        /**
         * Drives only XT_GPIO_CPU2 from the function's table; powerOnTelephone0 uses this after
         * TelePhone.powerOn.
         */
        public static void applyFunctionPinFive(FunctionPower function) {
            function.applyPinFive();
        }

        /**
         * Drives every pin except XT_GPIO_CPU2 from the function's table, without taking or
         * checking ownership.
         */
        public static void applyFunctionPins(FunctionPower function) {
            function.applyAllPins();
        }

        /**
         * Returns the functions that conflict with function and are powered by any holder.
         * Conflicts are the FALSE entries in function's PowerStatement row; TRUE entries, and
         * functions absent from the row, never collide. When function is already held here the
         * result is empty, so a repeated obtain by the owner always passes this check.
         */
        public static Set<FunctionPower> getCollidingFunctions(FunctionPower function) {
            HashSet<FunctionPower> set = new HashSet<FunctionPower>();
            try {
                getLocker().lock();
                if (function.isHeldHere()) {
                    return Collections
                            .unmodifiableSet(new HashSet<FunctionPower>());
                }
                // Example: Pon's row marks Pon, CableTester and Barcode as FALSE. With CableTester
                // locked by another process this returns {CableTester}; with Pon itself locked
                // elsewhere it returns {Pon}, which is how a function owned by another holder
                // shows up. Onu2Pin has no PowerStatement, so its row is empty and nothing
                // collides with it.
                Map<FunctionPower, Boolean> map = new HashMap<FunctionPower, Boolean>(
                        PowerStatement.getPowerInfo().get(function));
                Set<FunctionPower> funSet = map.keySet();
                for (FunctionPower tempFun : funSet) {
                    if (map.get(tempFun) == null || map.get(tempFun)) {
                        continue;
                    }
                    if (tempFun == function && tempFun.isHeldHere()) {
                        continue;
                    }
                    if (tempFun.isPowered()) {
                        set.add(tempFun);
                    }
                }
            } finally {
                getLocker().unlock();
            }
            return Collections.unmodifiableSet(set);
        }

        /**
         * Returns every constant whose mutex is locked by anyone. It takes no CheckLocker of its
         * own beyond each isPowered call, so callers that need one consistent snapshot hold the
         * locker around it, as clearOtherPins does.
         */
        public static Set<FunctionPower> getActiveFunctions() {
            HashSet<FunctionPower> set = new HashSet<FunctionPower>();
            FunctionPower[] arrayOfFunctionPower = FunctionPower.values();
            int size = arrayOfFunctionPower.length;
            for (int i = 0; i < size; i++) {
                FunctionPower functionPower = arrayOfFunctionPower[i];
                if (functionPower.isPowered()) {
                    set.add(functionPower);
                }
            }
            return Collections.unmodifiableSet(set);
        }

        /**
         * Maps each of the 13 pins to this function's required state. powerOn and the apply
         * methods act on l and o, and clearOtherPins uses the l entries of every powered function
         * to decide which pins may go low.
         */
        public final Map<GpioPin, PinState> pinsStates = new HashMap<GpioPin, PinState>();
        /**
         * TestType this function answers for; checkFunctionCollisions and the Barcode handle
         * translate between TestType and FunctionPower through it. Each constant declares a
         * distinct TestType.
         */
        public final TestType statementedFunction;
        /**
         * 此互斥变量用于功能电源之间的互斥
         */
        public final Mutex.ProcessMutex __protectionMutex;

        /**
         * Every pin must receive exactly one state: if a put is missing, or two puts hit the same
         * pin, the map holds fewer than 13 entries and the size check throws
         * IllegalArgumentException while the enum initializes. The mutex is identified by
         * "FunctionPowerStatementFlag." plus functionName.
         */
        private FunctionPower(TestType statementedFunction,
                              PinState idGpio2State, PinState adslEnState, PinState out5vEnState, PinState trackerEnState, PinState gpioCpu2State, PinState gpioRedlightState, PinState gpioCpu1State, PinState vbatOutEnState,
                              PinState dslVbatEnState, PinState gpioSwitchState,
                              PinState trackerPowerEnState, PinState id5vEnState, PinState idGpio1State, String functionName) {
            this.statementedFunction = statementedFunction;
            pinsStates.put(GpioPin.XT_ID_GPIO2, idGpio2State);
            pinsStates.put(GpioPin.XT_ADSL_EN, adslEnState);
            pinsStates.put(GpioPin.XT_OUT_5V_EN, out5vEnState);
            pinsStates.put(GpioPin.XT_TRACKER_EN, trackerEnState);
            pinsStates.put(GpioPin.XT_GPIO_CPU2, gpioCpu2State);
            pinsStates.put(GpioPin.XT_GPIO_REDLIGHT, gpioRedlightState);
            pinsStates.put(GpioPin.XT_GPIO_CPU1, gpioCpu1State);
            pinsStates.put(GpioPin.XT_VBAT_OUT_EN, vbatOutEnState);
            pinsStates.put(GpioPin.XT_DSL_VBAT_EN, dslVbatEnState);
            pinsStates.put(GpioPin.XT_GPIO_SWITCH, gpioSwitchState);
            pinsStates.put(GpioPin.XT_TRACKER_POWER_EN, trackerPowerEnState);
            pinsStates.put(GpioPin.XT_ID_5V_EN, id5vEnState);
            pinsStates.put(GpioPin.XT_ID_GPIO1, idGpio1State);
            __protectionMutex = new Mutex.ProcessMutex(
                    "FunctionPowerStatementFlag." + functionName);
            if (pinsStates.size() != GpioPin.values().length) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Applies only the pin at ordinal 5 of GpioPin.values(), which is XT_GPIO_CPU2: l raises
         * it, o lowers it, any other state leaves it. For TelePhone that state is l, so the pin
         * goes high. The loop stops at that index; no ownership check is made.
         */
        private void applyPinFive() {
            GpioPin[] pins = GpioPin.values();
            int size = pins.length;
            for (int i = 0; i < size; i++) {
                if (i != 5) {
                    continue;
                }
                GpioPin pin = pins[i];
                PinState state = pinsStates.get(pin);
                if (state == PinState.l) {
                    pin.setValue(true);
                } else if (state == PinState.o) {
                    pin.setValue(false);
                }
                break;
            }
        }

        /**
         * Complement of applyPinFive: it applies every pin except ordinal 5 with the same l/o
         * rule, also without an ownership check. Together the two methods cover all 13 pins in two
         * separate steps.
         */
        private void applyAllPins() {
            GpioPin[] pins = GpioPin.values();
            int size = pins.length;
            for (int i = 0; i < size; i++) {
                if (i != 5) {
                    GpioPin pin = pins[i];
                    PinState state = pinsStates.get(pin);
                    if (state == PinState.l) {
                        pin.setValue(true);
                    } else if (state == PinState.o) {
                        pin.setValue(false);
                    }
                }
            }
        }

        /**
         * True when the mutex is locked by any holder, here or in another process. Collision
         * checks and clearOtherPins treat that as powered.
         */
        public boolean isPowered() {
            try {
                getLocker().lock();
                return __protectionMutex.isLocked();
            } finally {
                getLocker().unlock();
            }
        }

        /**
         * Reports whether the mutex is locked by a holder other than this one, read under the
         * CheckLocker.
         */
        public synchronized boolean isLocked() {
            try {
                getLocker().lock();
                return __protectionMutex.isLockedByOthers();
            } finally {
                getLocker().unlock();
            }
        }

        /**
         * 返回一个标志,表示此功能的占用权是否由此处持有
         */
        public boolean isHeldHere() {
            try {
                getLocker().lock();
                return __protectionMutex.isLockedHere();
            } finally {
                getLocker().unlock();
            }
        }

        /**
         * 获取对引脚状态的占用权。并非表示此获取操作已修改相应的引脚状态。
         */
        public synchronized boolean obtain() {
            // The collision check and the tryLock both run while the CheckLocker is held, so no
            // other thread, and no other process using the lock file, can lock a conflicting
            // function in between.
            try {
                getLocker().lock();
                // 先进行冲突占用检测
                Set<FunctionPower> conflicts = FunctionPower
                        .getCollidingFunctions(this);
                StringBuilder sb;
                if (conflicts.size() > 0) {
                    sb = new StringBuilder();
                    for (FunctionPower fun : conflicts) {
                        sb.append(" ").append(fun.name());
                    }
                    LogUtil.log(
                            getTag(),
                            "obtain:" + statementedFunction.name()
                                    + " failed with collision :" + sb);
                    return false;
                } else if (__protectionMutex.isLockedHere()) {
                    LogUtil.log(getTag(),
                            "obtain:" + statementedFunction.name()
                                    + " is locked here");
                    return true;
                } else {
                    LogUtil.trace(
                            getTag(),
                            "obtain:" + statementedFunction.name()
                                    + " is not locked here");
                    // The tryLock result is returned unchanged. Barcode has no self-entry in the
                    // table, so when another holder owns Barcode, this is the step that fails.
                    boolean re = __protectionMutex.tryLock(0);
                    LogUtil.log(getTag(),
                            "obtain:" + statementedFunction.name()
                                    + " reLock success? " + re);
                    return re;
                }
            } finally {
                getLocker().unlock();
            }
        }

        /**
         * 释放对引脚状态的占用权。并非表示此释放操作已修改相应的引脚状态。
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

        public synchronized void powerOff() {
            try {
                getLocker().lock();
                LogUtil.log(getTag(),
                        "takeEffectOff:" + statementedFunction.name());
                // Order matters: clearOtherPins requires ownership. Releasing first would make it
                // print a stack trace and return, leaving this function's pins high.
                clearOtherPins();
                release();
            } finally {
                getLocker().unlock();
            }
        }

        public synchronized void clearOtherPins() {
            try {
                getLocker().lock();
                // Without ownership, this prints a stack trace and returns without touching any
                // pin. Only pins this function wants at l are considered; pins it wanted at o are
                // not raised back.
                if (!isHeldHere()) {
                    IllegalStateException e = new IllegalStateException(
                            "function is not obtained here");
                    e.printStackTrace();
                    return;
                }
                // 只有其它已通电的功能都不需要某引脚为高时，才将该引脚拉低
                Set<FunctionPower> otherLighenedFuns = new HashSet<FunctionPower>(
                        FunctionPower.getActiveFunctions());
                // This function's own mutex is still locked at this point, so getActiveFunctions
                // includes it. Without this removal, its own l entries would keep every one of its
                // pins high. Example: Onu is powered off while Pon stays powered. XT_ID_GPIO2,
                // XT_OUT_5V_EN and XT_DSL_VBAT_EN go low, and XT_VBAT_OUT_EN stays high because
                // Pon also needs it.
                otherLighenedFuns.remove(this);

                for (GpioPin pin : GpioPin
                        .values()) {
                    if (pinsStates.get(pin) == PinState.l) {
                        boolean canBeLow = true;
                        for (FunctionPower fun : otherLighenedFuns) {
                            if (fun.pinsStates.get(pin) == PinState.l) {
                                canBeLow = false;
                                break;
                            }
                        }
                        if (canBeLow) {
                            pin.setValue(false);
                        }
                    }
                }
            } finally {
                getLocker().unlock();
            }
        }

        public synchronized void powerOn() {
            try {
                getLocker().lock();
                LogUtil.log(getTag(), "takeEffectOn:" + statementedFunction.name());
                // Ownership comes first. If the function is not held yet, obtain runs the
                // collision check, and a refusal throws IllegalStateException without touching any
                // pin. For TelePhone the pin loop is skipped, so powerOn only takes ownership, and
                // the pins are applied later by applyPinFive and applyAllPins.
                if ((isHeldHere()) || (obtain())) {
                    if (TestType.Telephone != this.statementedFunction) {
                        GpioPin[] pins = GpioPin.values();
                        int size = pins.length;
                        for (int i = 0; i < size; i++) {
                            GpioPin pin = pins[i];
                            PinState state = this.pinsStates.get(pin);
                            // Pins are written in GpioPin declaration order: l raises, o lowers
                            // (except XT_VBAT_OUT_EN, whose lowering setValue ignores), and any
                            // other state is skipped.
                            if (state == PinState.l) {
                                pin.setValue(true);
                                continue;
                            }
                            if (state != PinState.o) {
                                continue;
                            }
                            pin.setValue(false);
                        }
                        return;
                    }
                } else {
                    throw new IllegalStateException();
                }
            } finally {
                getLocker().unlock();
            }
        }

        public enum PowerStatement {
            // field: functionPowerStatement
            // 功能（仪器上的功能）
            // field: pinLevels
            // 本功能与其它各功能能否同时通电
            // （1：可同时通电；0：冲突；8：未声明）
            // 数字依次对应 Route, Fsm, Barcode, Onu, CableTester, Pon, RedLight, TelePhone, Dmm, Lookfor, Xdsl
            P1(FunctionPower.Xdsl, //
                    8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0), //
            P2(FunctionPower.Lookfor, //
                    8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0), //
            P3(FunctionPower.Dmm, //
                    8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0), //
            P4(FunctionPower.TelePhone, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 0), //
            P5(FunctionPower.RedLight, //
                    8, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1), //
            P6(FunctionPower.Pon, //
                    8, 8, 8, 8, 8, 0, 1, 1, 1, 1, 1), //
            P7(FunctionPower.CableTester, //
                    8, 8, 8, 8, 0, 0, 1, 1, 1, 1, 1), //
            P8(FunctionPower.Onu, //
                    8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 0), //
            P9(FunctionPower.Barcode, //
                    8, 8, 8, 1, 0, 0, 1, 0, 0, 1, 1), //
            P10(FunctionPower.Fsm, //
                    8, 8, 0, 0, 1, 1, 1, 0, 0, 1, 0), //
            P11(FunctionPower.Route, //
                    8, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0),//

            ;

            public final FunctionPower functionPowerStatement;
            public final int[] pinLevels;

            private PowerStatement(FunctionPower fun, int... pins) {
                this.functionPowerStatement = fun;
                pinLevels = pins;
            }

            public synchronized static Map<FunctionPower, Map<FunctionPower, Boolean>> getPowerInfo() {
                return info;
            }

            /**
             * Symmetric lookup built once: info.get(a).get(b) is TRUE when a and b may be powered
             * together, FALSE when they conflict, and absent when no row declares the pair. Both
             * the outer map and every inner map are unmodifiable, and every FunctionPower has an
             * inner map, possibly empty.
             */
            public final static Map<FunctionPower, Map<FunctionPower, Boolean>> info;

            static {
                Map<FunctionPower, Map<FunctionPower, Boolean>> map = new HashMap<FunctionPower, Map<FunctionPower, Boolean>>();
                // Must list the functions in the same order as the columns described above; column
                // i of every row is read as pins[i].
                FunctionPower[] pins = new FunctionPower[]{FunctionPower.Route, FunctionPower.Fsm, FunctionPower.Barcode, FunctionPower.Onu, FunctionPower.CableTester, FunctionPower.Pon, FunctionPower.RedLight, FunctionPower.TelePhone, FunctionPower.Dmm, FunctionPower.Lookfor, FunctionPower.Xdsl};
                for (FunctionPower fun : FunctionPower.values()) {
                    map.put(fun, new HashMap<FunctionPower, Boolean>());
                }
                for (PowerStatement statement : PowerStatement.values()) {
                    FunctionPower fun = statement.functionPowerStatement;
                    int[] levels = statement.pinLevels;
                    // Each declared cell is written in both directions, so a pair declared in two
                    // rows keeps the value from the later row in enum order. For example, P7
                    // writes CableTester–Pon as FALSE both ways. A value other than 0, 1 or 8
                    // throws while the class initializes.
                    for (int i = 0; i < levels.length; i++) {
                        Boolean value;
                        if (levels[i] == 0) {
                            value = Boolean.FALSE;
                        } else if (levels[i] == 1) {
                            value = Boolean.TRUE;
                        } else if (levels[i] == 8) {
                            continue;
                        } else {
                            throw new IllegalArgumentException();
                        }
                        map.get(fun).put(pins[i], value);
                        map.get(pins[i]).put(fun, value);
                    }
                }
                for (FunctionPower fun : FunctionPower.values()) {
                    map.put(fun, Collections.unmodifiableMap(map.get(fun)));
                }
                // 把所有内嵌结果变为只读集合
                info = Collections.unmodifiableMap(map);
            }
        }
    }

    /**
     * Two-level lock: the fair ReentrantLock orders threads of this process, and an exclusive
     * FileLock on LOCK_FILE excludes other processes. The file lock is taken only by a thread's
     * outermost lock() and released only by the matching outermost unlock(). Nested calls, such as
     * powerOff calling clearOtherPins and then isHeldHere, only raise the hold count. stream,
     * channel and fileLock are touched only while LOCK is held.
     */
    public final static class CheckLocker {
        public static final File LOCK_FILE = FileUtil.file(
                "/data2/sdk/FunctionPowerStatementCheck");
        public static final ReentrantLock LOCK = new ReentrantLock(true);
        public FileOutputStream stream;
        public FileChannel channel;
        public FileLock fileLock;

        public CheckLocker() {
            ensureLockFile();
        }

        /**
         * Creates the directory and file through shell commands when the file is missing, and
         * changes owner and permissions when it is not writable. lock() also calls this after
         * every failed file-lock attempt, so a deleted file is recreated before the retry.
         */
        public static void ensureLockFile() {
            if (!LOCK_FILE.exists()) {
                ShellExecutor.execute("mkdir -p " + LOCK_FILE.getParent());
                ShellExecutor
                        .execute("touch " + LOCK_FILE);
            }
            if (!LOCK_FILE.canWrite()) {
                ShellExecutor
                        .execute("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
                ShellExecutor.execute("chmod 755 /data2/sdk");
                ShellExecutor.execute("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
            }
        }

        public void lock() {
            LogUtil.trace(getTag(), "CheckLocker lock:");
            LOCK.lock();
            if (LOCK.getHoldCount() == 1) {
                if (fileLock != null) {
                    throw new IllegalStateException("fileLock!=null");
                }
                // FileChannel.lock throws ClosedByInterruptException and closes the channel when
                // the thread's interrupt flag is set. The flag is therefore cleared before locking
                // and restored after success.
                boolean wasInterrupted = Thread.interrupted();
                // 获取文件锁失败时重建文件与通道后重试
                while (true) {
                    // There is no delay and no retry limit, so lock() returns only once the file
                    // lock is obtained; FileChannel.lock itself waits while another process holds
                    // the lock.
                    try {
                        if (null == stream) {
                            stream = new FileOutputStream(LOCK_FILE);
                        }
                        if (null == channel || !channel.isOpen()) {
                            channel = stream.getChannel();
                        }
                        fileLock = channel.lock();
                        if (wasInterrupted) {
                            Thread.currentThread().interrupt();
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after every attempt but acts only on failure. It recreates the file
                        // if needed, keeps any interrupt raised meanwhile, and closes and clears
                        // channel and stream so the next pass opens them fresh.
                        if (fileLock == null) {
                            ensureLockFile();
                            wasInterrupted = Thread.interrupted()
                                    || wasInterrupted;
                            try {
                                if (null != channel) {
                                    channel.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            channel = null;
                            try {
                                if (null != stream) {
                                    stream.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            stream = null;
                        }
                    }
                }
            }
        }

        public void unlock() {
            LogUtil.trace(getTag(), "CheckLocker release:");
            // Both checks throw before anything is released when the calling thread does not own
            // LOCK.
            if (!LOCK.isLocked()) {
                throw new IllegalStateException(
                        "此锁定对象未被锁定，却有线程要对其进行释放");
            }
            if (!LOCK.isHeldByCurrentThread()) {
                throw new IllegalStateException(
                        "当前线程未获取到此锁定对象，却要对其进行释放");
            }
            // The file lock is released before LOCK, so the next thread to take LOCK finds
            // fileLock null, as lock() requires. The release is retried until the lock reports
            // itself invalid.
            if (LOCK.getHoldCount() == 1 && fileLock != null) {
                while (fileLock.isValid()) {
                    try {
                        fileLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fileLock = null;
            }
            LOCK.unlock();
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void initDevice() {
    }

    @Override
    public void resetDevice() {
    }

    @Override
    public int getDeviceState() {
        return super.getDeviceState();
    }

    @Override
    public Set<TestType> checkFunctionCollisions(TestType fun) {
        // Translates the TestType into the FunctionPower declaring it, collects that function's
        // colliding functions, and returns their TestTypes. Example: with Dmm powered, asking
        // about Barcode yields {Dmm}. An empty result covers both no conflict and the function
        // already being held here.
        HashSet<TestType> set = new HashSet<TestType>();
        for (FunctionPower tempFun : FunctionPower.values()) {
            if (FunctionPower.getStatementedFunction(tempFun) != fun) {
                continue;
            }
            Set<FunctionPower> conFunSet = FunctionPower
                    .getCollidingFunctions(tempFun);
            for (FunctionPower tempConFun : conFunSet) {
                set.add(FunctionPower.getStatementedFunction(tempConFun));
            }
        }
        return Collections.unmodifiableSet(set);
    }

    @Override
    public void clearState() {
    }

    @Override
    public String getPonSerialPortPath() {
        return "/dev/ttyHSL0";
    }

    @Override
    public int getTelephoneBaudRate() {
        return 9600;
    }

    @Override
    public String getCableTesterSerialPortPath() {
        // Same port path as the barcode handle's getSerialPortPath. The table declares Barcode and
        // CableTester as conflicting, so obtain refuses one while the other is held.
        return "/dev/ttyHSL1";
    }

    @Override
    public String getModelName() {
        return null;
    }

    @Override
    public DeviceController.BarcodeScanner getBarcodeScannerHandle() {
        return powerHandler;
    }

    @Override
    public String[] getPppoeCredentials() {
        // Reads the first output line of "cat /data/aimInfo", skipping leading lines that echo the
        // command. After whitespace is collapsed, the line must split into exactly four tokens,
        // "user NAME password PASS", with the keywords in any case. For example, "USER u1
        // Password p1" gives {"u1","p1"}. Any other shape, or no output, returns null; a line with
        // leading whitespace splits into five tokens (the first one empty) and also returns null.
        String[] account = new String[2];
        account[0] = "";
        account[1] = "";
        List<String> list = ShellExecutor.execute("cat /data/aimInfo");
        while (list.size() > 0 && list.get(0).contains("cat /data/aimInfo")) {
            list.remove(0);
        }
        if (list.size() == 0 || null == list.get(0)) {
            return null;
        }
        String str = list.get(0);
        if (str.toUpperCase().contains("user".toUpperCase())) {
            String[] strArray = str.replaceAll("\\s+", " ").split(" ");
            if (strArray.length != 4) {
                return null;
            }
            if (strArray[0].toLowerCase().equals("user".toLowerCase())) {
                account[0] = strArray[1];
                if (strArray[2].toLowerCase().equals("password".toLowerCase())) {
                    account[1] = strArray[3];
                    return account;
                }
            }
        }
        return null;
    }

    public void disableEthDhcpProperty(Context context) {
        // Runs setprop only when the trimmed current value is not "0", so an already disabled
        // property causes no shell call.
        if (!"0".equals(SystemProps.getSysProp("persist.ethdhcp.enabled").trim())) {
            ShellExecutor.execute("setprop persist.ethdhcp.enabled  0");
        }
    }

    @Override
    public void telephoneOff() {
        // powerOff lowers every TelePhone pin at l that no other powered function needs, then
        // releases ownership.
        FunctionPower.TelePhone.powerOff();
    }

    @Override
    public void powerOnTelephone1() {
        // Applies every TelePhone pin except XT_GPIO_CPU2 directly, without taking or checking
        // ownership.
        FunctionPower.applyFunctionPins(FunctionPower.TelePhone);
    }

    @Override
    public void powerOnTelephone0() {
        // For TelePhone, powerOn only obtains ownership: it skips the pin loop and throws if
        // ownership is refused. The next call therefore raises XT_GPIO_CPU2 alone.
        FunctionPower.TelePhone.powerOn();
        FunctionPower.applyFunctionPinFive(FunctionPower.TelePhone);
    }

    @Override
    public void powerOffModem() {
        FunctionPower.Xdsl.powerOff();
    }

    @Override
    public void powerOnModem() {
        FunctionPower.Xdsl.powerOn();
    }

    public boolean isXdslOn() {
        return FunctionPower.Xdsl.isPowered();
    }

    @Override
    public boolean hasPrivateStorageFile() {
        // True when either ONU variant's mutex is locked by any holder, in this process or
        // another.
        return FunctionPower.Onu2Pin.isPowered() || FunctionPower.Onu.isPowered();
    }

    @Override
    public void stopLookfor() {
        FunctionPower.Lookfor.powerOff();
    }

    @Override
    public void startLookfor() {
        FunctionPower.Lookfor.powerOn();
    }

    @Override
    public void powerOffDmm() {
        FunctionPower.Dmm.powerOff();
    }

    @Override
    public void powerOnDmm() {
        FunctionPower.Dmm.powerOn();
    }

    @Override
    public void powerOffPon() {
        FunctionPower.Pon.powerOff();
    }

    @Override
    public void powerOnPon() {
        FunctionPower.Pon.powerOn();
    }

    @Override
    public void stopNetcard() {
        disableEthernet();
    }

    @Override
    public void powerOnCableTester() {
        FunctionPower.CableTester.powerOn();
    }

    @Override
    public void powerOffCableTester() {
        FunctionPower.CableTester.powerOff();
    }

    @Override
    public void powerOffRedLight() {
        FunctionPower.RedLight.powerOff();
    }

    @Override
    public void redLightOn() {
        FunctionPower.RedLight.powerOn();
    }

    @Override
    public void gpioCpu2On() {
        GpioPin.XT_GPIO_CPU2.setValue(true);
    }

    @Override
    public void powerOffGpioCpu2() {
        GpioPin.XT_GPIO_CPU2.setValue(false);
    }

    @Override
    public void unregisterOnuListener(DeviceController.OnuPinType onuPinType) {
        // Only ONU2Pin and ONU3Pin are handled, and ONU3Pin maps to Onu; any other value does
        // nothing, here and in registerOnuListener.
        switch (onuPinType) {
            case ONU2Pin:
                FunctionPower.Onu2Pin.powerOff();
                return;
            case ONU3Pin:
                FunctionPower.Onu.powerOff();
                return;
        }
    }

    @Override
    public void registerOnuListener(DeviceController.OnuPinType onuPinType) {
        switch (onuPinType) {
            case ONU2Pin:
                FunctionPower.Onu2Pin.powerOn();
                return;
            case ONU3Pin:
                FunctionPower.Onu.powerOn();
                break;
        }

    }

    @Override
    public void startNetcard() {
        enableEthernet();
    }

    @Override
    public void powerOnFsm() {
        FunctionPower.Fsm.powerOn();
    }

    @Override
    public void powerOffFsm() {
        FunctionPower.Fsm.powerOff();
    }

    public void disableRoute() {
        FunctionPower.Route.powerOff();
    }

    public void enableRoute() {
        FunctionPower.Route.powerOn();
    }

    @Override
    public String getTelephoneSerialPortPath() {
        // Telephone uses the same port path as Pon, and the table declares Pon and TelePhone
        // compatible.
        return getPonSerialPortPath();
    }

    @TargetApi(12)
    public boolean closeGps(Context context) {
        Intent intent = new Intent("senter.system.action.CLOSE_GPS");
        intent.addFlags(32);
        // sendBroadcast returns without waiting for receivers, so the returned value is the GPS
        // provider state at the moment of the query. The same holds for openGps.
        context.sendBroadcast(intent);
        return !isGpsProviderEnabled(context);
    }

    @TargetApi(12)
    public boolean openGps(Context context) {
        Intent intent = new Intent("senter.system.action.OPEN_GPS");
        intent.addFlags(32);
        context.sendBroadcast(intent);
        return isGpsProviderEnabled(context);
    }

    @TargetApi(19)
    public boolean isGpsProviderEnabled(Context context) {
        return ((LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public int startPppoeDialWith(String username, String password) {
        String TAG_OPERATE = "SystemCtlMSM8917HisenseSt327V3";
        LogUtil.trace(TAG_OPERATE, "startPPPoE in");
        try {
            // Sends one startPPPoE request carrying the account, with a timeout argument of
            // 100000, and returns the reply's message code. On IOException the trace is printed
            // and -239 is returned instead.
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.startPPPoE);
            operateBean.setPppoeAccount(new InnerPPPoEAccount(username, password));

            OperateResultBean operateResultBean = ProtocolClient.request(
                    operateBean, OperateResultBean.class, 100000);
            return operateResultBean.getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -239;

    }

    // 停止dhcp
    public void stopDhcpOnly() {
        stopDhcp();
    }

    @Override
    public void stopPppoeDial() {
        stopPppoe();
    }

    @Override
    public void startDhcp() {
        String TAG_OPERATE = "SystemCtlMSM8917HisenseSt327V3";
        LogUtil.trace(TAG_OPERATE, "startDHCP in");
        // Stops any running DHCP first and then requests a new lease; both results are discarded.
        stopDhcp();
        requestDhcp();

    }

    private boolean disableEthernet() {
        // Each of these private helpers sends one command and returns the reply's isOk, or prints
        // the IOException and returns false. enableEthernet passes a timeout of 20000, and the
        // others pass 10000.
        try {
            {
                OperateBean operateBean = new OperateBean();

                operateBean.setType(CommandCode2.disableEthernet);

                OperateResultBean operateResultBean = ProtocolClient.request(
                        operateBean, OperateResultBean.class, 10000);

                return operateResultBean.isOk();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean enableEthernet() {
        try {
            {
                OperateBean operateBean = new OperateBean();

                operateBean.setType(CommandCode2.enableEthernet);

                OperateResultBean operateResultBean = ProtocolClient.request(
                        operateBean, OperateResultBean.class, 20000);

                return operateResultBean.isOk();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean requestDhcp() {
        String TAG_OPERATE = "SystemCtlMSM8917HisenseSt327V3";
        LogUtil.trace(TAG_OPERATE, "stopAllDhcpProcess in");
        try {
            {
                OperateBean operateBean = new OperateBean();

                operateBean.setType(CommandCode2.startDHCP);

                OperateResultBean operateResultBean = ProtocolClient.request(
                        operateBean, OperateResultBean.class, 10000);

                return operateResultBean.isOk();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean stopDhcp() {
        String TAG_OPERATE = "SystemCtlMSM8917HisenseSt327V3";
        LogUtil.trace(TAG_OPERATE, "stopAllDhcpProcess in");
        try {
            {
                OperateBean operateBean = new OperateBean();

                operateBean.setType(CommandCode2.stopDHCP);

                OperateResultBean operateResultBean = ProtocolClient.request(
                        operateBean, OperateResultBean.class, 10000);

                return operateResultBean.isOk();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean stopPppoe() {
        String TAG_OPERATE = "SystemCtlMSM8917HisenseSt327V3";
        LogUtil.trace(TAG_OPERATE, "stopAllDhcpProcess in");
        try {
            {
                OperateBean operateBean = new OperateBean();

                operateBean.setType(CommandCode2.stopPPPoE);

                OperateResultBean operateResultBean = ProtocolClient.request(
                        operateBean, OperateResultBean.class, 10000);

                return operateResultBean.isOk();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Barcode ownership backs the lock state. obtain obtains it and returns an empty set, or on
     * failure the colliding types (Barcode itself when it is held elsewhere). release releases it,
     * and isLocked reports whether it is held here.
     */
    public BarcodeScanner powerHandler = new BarcodeScanner() {
        // Fixed settings: scanning is triggered by pin, the type cannot be changed (setTriggerType
        // throws UnsupportedOperationException), and save has nothing to store.
        private ScannerSettings scannerSettings = new ScannerSettings() {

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
        // Set true by powerOff and startScan, and false by stopScan and therefore
        // by powerOn. When true, startScan writes start_scan off, waits 20 ms, then writes
        // on. When false it writes on directly.
        private boolean ready = true;

        @Override
        public ScannerSettings getSettings() {
            return scannerSettings;
        }

        @Override
        public boolean isLocked() {
            return FunctionPower.Barcode.isHeldHere();
        }

        @Override
        public Set<TestType> obtain() {
            // Barcode's pin table is all x, so taking ownership never changes GPIO levels; scanner
            // power is switched by powerOn and powerOff below through the scanner's own nodes.
            // Example: with Fsm powered, obtain fails and returns {Fsm}.
            if (!FunctionPower.Barcode.obtain()) {
                Set<TestType> collisions = new HashSet<TestType>(checkFunctionCollisions(TestType.Barcode));
                if (collisions.isEmpty()) {
                    collisions.add(TestType.Barcode);
                }
                return collisions;
            }
            return new HashSet<TestType>();
        }

        @Override
        public int getBaudRate() {
            return 9600;
        }

        @Override
        public String getSerialPortPath() {
            return "/dev/ttyHSL1";
        }

        @Override
        public void powerOff() {
            // Switches scanner power off without touching ownership; Barcode stays held until
            // release is called.
            FileUtil.writeFile("off", "/sys/devices/soc/soc:scan_se955/power_status");
            ready = true;
        }

        @Override
        public void stopScan() {
            FileUtil.writeFile("off", "/sys/devices/soc/soc:scan_se955/start_scan");
            ready = false;
        }

        @Override
        public void powerOn() {
            stopScan();
            FileUtil.writeFile("on", "/sys/devices/soc/soc:scan_se955/power_status");
        }

        @Override
        public void startScan() {
            if (ready) {
                stopScan();
                SystemClock.sleep(20);
            }
            FileUtil.writeFile("on", "/sys/devices/soc/soc:scan_se955/start_scan");
            ready = true;
        }

        @Override
        public void release() {
            // Frees Barcode ownership only when it is held here; scanner power is left as it is.
            FunctionPower.Barcode.release();
        }
    };
}
