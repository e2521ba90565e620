/*
 * Decides which hardware test functions may have their power pins driven, and gives this
 * controller's GPS, barcode scanner, network and PPPoE operations. Each PowerFunction constant
 * holds a wanted state for every XtGpioPin node and a Mutex.ProcessMutex. Obtaining a function
 * checks the FunctionPinMatrix table against every function now active, then takes that mutex.
 * takeEffectOn then writes the pins, and takeEffectOff lowers them and releases the mutex. Every
 * query and change runs under the one static FileLocker, which pairs a fair reentrant lock with an
 * exclusive lock on a shared file. Network calls send OperateBean requests through ProtocolClient.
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

public class FunctionPowerManager extends BaseController {
    /**
     * Tag used by the log calls in FileLocker, PowerFunction and the network helpers; the GPIO
     * reads in XtGpioPin log under their own tag.
     */
    public static final String logTag = "com.ralvivan.ul0";

    public static String getLogTag() {
        return logTag;
    }

    /**
     * The one shared locker. Every PowerFunction query and change goes through it, and its
     * reentrancy lets nested calls on one thread proceed, such as obtain calling
     * getConflictingFunctions calling isHeld.
     */
    public static final FileLocker fileLocker = new FileLocker();

    public static FileLocker getFileLocker() {
        return fileLocker;
    }

    /**
     * Two-level lock: mutex orders threads in this process, and an exclusive FileChannel lock on
     * lockFile orders processes. lock and unlock must be paired on the same thread, as each caller
     * below does with try and finally.
     */
    public static final class FileLocker {

        /**
         * Only the exclusive channel lock on this file is used; nothing is written to it, and each
         * new FileOutputStream on it truncates it.
         */
        public static final File lockFile = FileUtil.file("/data2/sdk/FunctionPowerStatementCheck");

        /**
         * Fair lock that queues threads of this process before the file lock is taken. A JVM holds
         * file locks per process, so a second thread calling channel.lock() while one is held
         * would get OverlappingFileLockException instead of waiting.
         */
        public static final ReentrantLock mutex = new ReentrantLock(true);
        /**
         * The stream, channel and lock are touched only while mutex is held. Stream and channel
         * stay open between lock cycles and are reopened only after a failed attempt.
         */
        public FileOutputStream outputStream;
        public FileChannel channel;
        public FileLock fileLock;

        public FileLocker() {
            // The file is prepared once, when the static instance is built during
            // FunctionPowerManager class initialization.
            ensureLockFile();
        }

        /**
         * Creates the parent directory and file through shell commands when missing, then widens
         * ownership and permissions when the file is not writable. It runs again after every
         * failed lock attempt, so a deleted or re-permissioned file is repaired before the retry.
         * Command results are not checked.
         */
        public static void ensureLockFile() {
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

        // Takes the in-process lock and, on first entry, the cross-process file lock; retries until it is obtained
        public void lock() {
            LogUtil.verbose(FunctionPowerManager.getLogTag(), "CheckLocker lock:");
            mutex.lock();
            // Only the outermost lock() on a thread takes the file lock; inner calls just raise
            // the hold count and return, and unlock() mirrors this by releasing the file lock only
            // at hold count 1.
            if (mutex.getHoldCount() != 1) {
                return;
            }
            // At hold count 1 no file lock may be left over, since unlock() clears it before
            // dropping the mutex; finding one means lock and unlock calls did not pair up.
            if (fileLock != null) {
                throw new IllegalStateException("fileLock!=null");
            }
            {
                // The interrupt flag is cleared here and restored only after success.
                // FileChannel.lock on an interrupted thread fails with ClosedByInterruptException
                // and closes the channel, so a set flag would make every retry fail at once.
                boolean isInterrupted = Thread.interrupted();
                // Retries with no limit or delay until a lock is obtained; channel.lock() blocks
                // while another process holds the file.
                while (true) {
                    try {
                        if (outputStream == null) {
                            outputStream = new FileOutputStream(lockFile);
                        }
                        // A channel closed by an earlier failure is replaced from the same stream.
                        if (channel == null || !channel.isOpen()) {
                            channel = outputStream.getChannel();
                        }
                        fileLock = channel.lock();
                        if (isInterrupted) {
                            Thread.currentThread().interrupt();
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after success and failure alike; a null fileLock marks a failed
                        // attempt. The file is then repaired, any new interrupt is remembered and
                        // cleared, and stream and channel are closed and nulled so the next pass
                        // reopens both.
                        if (fileLock == null) {
                            ensureLockFile();// 创建文件
                            if (Thread.interrupted()) {// 清除中断标志
                                isInterrupted = true;
                            }
                            try {
                                if (channel != null) {
                                    channel.close();
                                }
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                            channel = null;
                            try {
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                            outputStream = null;
                        }
                    }
                }
            }
        }

        public void unlock() {
            LogUtil.verbose(FunctionPowerManager.getLogTag(), "CheckLocker release:");
            // Both checks run before any state changes, so an unpaired unlock throws
            // IllegalStateException with the mutex and file lock left as they were.
            if (!mutex.isLocked()) {
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            }
            if (!mutex.isHeldByCurrentThread()) {
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            }
            // Only the outermost unlock releases the file lock, matching lock(). The loop repeats
            // until isValid() is false, so a release() that throws is tried again with no limit.
            if (mutex.getHoldCount() == 1 && fileLock != null) {
                while (fileLock.isValid()) {
                    try {
                        fileLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fileLock = null;
            }
            // The mutex is dropped last, so no other thread of this process can reach
            // channel.lock() while this thread still holds the file lock.
            mutex.unlock();
        }
    }


    /**
     * Each constant gives the wanted state of all 13 pins in the constructor's parameter order,
     * not XtGpioPin's declaration order, then its mutex flag name. When pins are applied,
     * PinState.l is written 1, PinState.o is written 0, and any other state is left unchanged. For
     * Pon only XT_GPIO_CPU1 and XT_VBAT_OUT_EN are l. Barcode marks no pin, so turning it on only
     * takes its mutex.
     */
    public enum PowerFunction {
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
                PinState.l, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, "Route");

        /**
         * Wanted state per pin. The apply methods and takeEffectOn read it, and switchPinsOff
         * compares it with the other active functions.
         */
        public final Map<XtGpioPin, PinState> pinsStates = new HashMap<XtGpioPin, PinState>();
        /**
         * The TestType this function answers for; each constant has a different one, which
         * checkFunctionCollisions relies on to find at most one match.
         */
        public final TestType statementedFunction;
        /**
         * Its lock state is the only record of whether this function is active, held here or held
         * elsewhere.
         */
        public final Mutex.ProcessMutex __protectionMutex;

        PowerFunction(TestType statementedFunction, PinState xt_id_gpio2, PinState xt_adsl_en, PinState xt_out_5v_en, PinState xt_tracker_en, PinState xt_gpio_cpu2, PinState xt_gpio_redlight, PinState xt_gpio_cpu1, PinState xt_vbat_out_en, PinState xt_dsl_vbat_en, PinState xt_gpio_switch, PinState xt_tracker_power_en, PinState xt_id_5v_en, PinState xt_id_gpio1, String flagName) {
            this.statementedFunction = statementedFunction;
            this.pinsStates.put(XtGpioPin.XT_ID_GPIO2, xt_id_gpio2);
            this.pinsStates.put(XtGpioPin.XT_ADSL_EN, xt_adsl_en);
            this.pinsStates.put(XtGpioPin.XT_OUT_5V_EN, xt_out_5v_en);
            this.pinsStates.put(XtGpioPin.XT_TRACKER_EN, xt_tracker_en);
            this.pinsStates.put(XtGpioPin.XT_GPIO_CPU2, xt_gpio_cpu2);
            this.pinsStates.put(XtGpioPin.XT_GPIO_REDLIGHT, xt_gpio_redlight);
            this.pinsStates.put(XtGpioPin.XT_GPIO_CPU1, xt_gpio_cpu1);
            this.pinsStates.put(XtGpioPin.XT_VBAT_OUT_EN, xt_vbat_out_en);
            this.pinsStates.put(XtGpioPin.XT_DSL_VBAT_EN, xt_dsl_vbat_en);
            this.pinsStates.put(XtGpioPin.XT_GPIO_SWITCH, xt_gpio_switch);
            this.pinsStates.put(XtGpioPin.XT_TRACKER_POWER_EN, xt_tracker_power_en);
            this.pinsStates.put(XtGpioPin.XT_ID_5V_EN, xt_id_5v_en);
            this.pinsStates.put(XtGpioPin.XT_ID_GPIO1, xt_id_gpio1);
            this.__protectionMutex = new Mutex.ProcessMutex("FunctionPowerStatementFlag." + flagName);
            // With 13 distinct keys put above, a pin added to XtGpioPin without a constructor
            // parameter makes the sizes differ, and class initialization fails.
            if (this.pinsStates.size() != XtGpioPin.values().length) {
                throw new IllegalArgumentException();
            }
        }

        public static TestType getStatementedFunction(PowerFunction powerFunction) {
            return powerFunction.statementedFunction;
        }

        /**
         * Used by powerOnTelephone0 to write only the pin at ordinal 5.
         */
        public static void applyPin5(PowerFunction powerFunction) {
            powerFunction.applyPin5States();
        }

        /**
         * Used by powerOnTelephone1 to write every pin except the one at ordinal 5.
         */
        public static void applyOtherPins(PowerFunction powerFunction) {
            powerFunction.applyOtherPinStates();
        }

        /**
         * @return 把给定的功能对象与已启用的功能进行比对，返回比对中出现冲突的功能集<br>
         * 若parameterFunction参数指定的功能已被启用，则返回冲突集为空
         */
        public static Set<PowerFunction> getConflictingFunctions(PowerFunction parameterFunction) {
            // The file lock makes the held and active checks below see one moment across
            // processes. Only cells marked 0 count; cells marked 1 or missing never conflict.
            // Every row except Barcode and Route marks its own function 0, so a function held by
            // another process conflicts with itself: Xdsl held elsewhere makes this return {Xdsl}.
            // Onu2Pin has no row or column, so its map is empty and it never conflicts.
            Set<PowerFunction> set = new HashSet<PowerFunction>();
            try {
                getFileLocker().lock();
                if (parameterFunction.isHeld()) {
                    return Collections.unmodifiableSet(new HashSet<PowerFunction>());
                } else {
                    // 取出给定仲裁对象与其他仲裁对象的比对图谱
                    Map<PowerFunction, Boolean> hashMap = new HashMap<PowerFunction, Boolean>();
                    // The static block gives every PowerFunction an entry, so get never returns
                    // null here and putAll copies the row.
                    hashMap.putAll(FunctionPinMatrix.getInfo().get(parameterFunction));
                    // 扫描该比对图谱
                    for (PowerFunction function : hashMap.keySet()) {
                        if (hashMap.get(function) != null) {
                            if (!hashMap.get(function).booleanValue()) {// 若比对关系为冲突关系
                                // This branch runs only when parameterFunction is not held here,
                                // so the condition is true for every entry, the self entry
                                // included.
                                if (function != parameterFunction || !function.isHeld()) {
                                    if (function.isActive()) {// 且该冲突对象已被启用
                                        set.add(function);// 收集为冲突之果
                                    }
                                }
                            }
                        }

                    }
                }
            } finally {
                getFileLocker().unlock();
            }
            return Collections.unmodifiableSet(set);
        }

        public static Set<PowerFunction> getActiveFunctions() {
            // Takes no lock of its own; each isActive call takes and drops the file lock, so only
            // a caller's outer lock, as in switchPinsOff, makes the set one consistent moment.
            Set<PowerFunction> set = new HashSet<PowerFunction>();
            for (PowerFunction function : PowerFunction.values()) {
                if (function.isActive()) {
                    set.add(function);
                }
            }
            return Collections.unmodifiableSet(set);
        }

        private void applyPin5States() {
            // Reaches ordinal 5 only, which is XT_GPIO_CPU2 in XtGpioPin's declaration order,
            // writes its state and stops; reordering XtGpioPin changes which pin this targets. For
            // TelePhone the state is l, so the pin is written 1.
            for (int i = 0, size = XtGpioPin.values().length; i < size; ++i) {
                if (i != 5) {
                    continue;
                }
                XtGpioPin gpioPin = XtGpioPin.values()[i];
                PinState pinState = pinsStates.get(gpioPin);
                if (pinState == PinState.l) {
                    gpioPin.setValue(true);
                } else if (pinState == PinState.o) {
                    gpioPin.setValue(false);
                }
                break;
            }
        }

        private void applyOtherPinStates() {
            // Same rule as applyPin5States for every other pin, so the two methods together write
            // each pin once.
            for (int i = 0, size = XtGpioPin.values().length; i < size; ++i) {
                if (i == 5) {
                    continue;
                }
                XtGpioPin gpioPin = XtGpioPin.values()[i];
                PinState pinState = pinsStates.get(gpioPin);
                if (pinState == PinState.l) {
                    gpioPin.setValue(true);
                } else if (pinState == PinState.o) {
                    gpioPin.setValue(false);
                }
            }
        }

        public boolean isActive() {
            // Reports the mutex's isLocked; getConflictingFunctions, switchPinsOff and
            // hasPrivateStorageFile base their decisions on it.
            try {
                FunctionPowerManager.getFileLocker().lock();
                return __protectionMutex.isLocked();
            } finally {
                FunctionPowerManager.getFileLocker().unlock();
            }
        }

        public synchronized boolean isObtainedElsewhere() {
            try {
                FunctionPowerManager.getFileLocker().lock();
                return __protectionMutex.isLockedByOthers();
            } finally {
                FunctionPowerManager.getFileLocker().unlock();
            }
        }

        public boolean isHeld() {
            // Reports isLockedHere, which obtain, release and switchPinsOff use to tell their own
            // hold apart from one elsewhere.
            try {
                FunctionPowerManager.getFileLocker().lock();
                return __protectionMutex.isLockedHere();
            } finally {
                FunctionPowerManager.getFileLocker().unlock();
            }
        }

        public synchronized boolean obtain() {
            // The conflict check and the lock happen under one file lock, so no other user of the
            // lock file can take a conflicting function in between. Any conflict gives false
            // without touching the mutex, a hold here gives true at once, and otherwise the result
            // of tryLock with argument 0 is returned.
            try {
                FunctionPowerManager.getFileLocker().lock();
                Set<PowerFunction> collisions = getConflictingFunctions(this);
                if (collisions.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (PowerFunction collision : collisions) {
                        stringBuilder.append(" ");
                        stringBuilder.append(collision.name());
                    }
                    LogUtil.debug(FunctionPowerManager.getLogTag(), "obtain:" + statementedFunction.name() + " failed with collision :" + stringBuilder);
                    return false;
                }
                // The mutex is not locked again, so repeated obtain calls leave a single hold for
                // release to undo.
                if (this.__protectionMutex.isLockedHere()) {
                    LogUtil.debug(FunctionPowerManager.getLogTag(), "obtain:" + statementedFunction.name() + " is locked here");
                    return true;
                } else {
                    LogUtil.verbose(FunctionPowerManager.getLogTag(), "obtain:" + statementedFunction.name() + " is not locked here");
                    boolean lockResult = this.__protectionMutex.tryLock(0);
                    LogUtil.debug(FunctionPowerManager.getLogTag(), "obtain:" + statementedFunction.name() + " reLock success? " + lockResult);
                    return lockResult;
                }
            } finally {
                FunctionPowerManager.getFileLocker().unlock();
            }
        }

        public synchronized void release() {
            // Does nothing unless held here, so releasing a function never obtained, or held by
            // another process, changes nothing.
            try {
                FunctionPowerManager.getFileLocker().lock();
                if (this.__protectionMutex.isLockedHere()) {
                    this.__protectionMutex.unlock();
                }
            } finally {
                FunctionPowerManager.getFileLocker().unlock();
            }
        }

        public synchronized void takeEffectOff() {
            // Pins are switched off before release because switchPinsOff returns early unless the
            // function is still held; the other order would leave the pins on. On a function not
            // held here only a stack trace is printed.
            try {
                FunctionPowerManager.getFileLocker().lock();
                LogUtil.debug(FunctionPowerManager.getLogTag(), "takeEffectOff:" + statementedFunction.name());
                switchPinsOff();
                release();
            } finally {
                FunctionPowerManager.getFileLocker().unlock();
            }
        }

        // Drives low every pin this function sets high, unless another active function also needs it high
        public synchronized void switchPinsOff() {
            try {
                FunctionPowerManager.getFileLocker().lock();
                if (!isHeld()) {
                    new IllegalStateException("function is not obtained here").printStackTrace();
                    return;
                }
                // Active functions are collected once under the lock. A pin this function drives
                // high stays high if any other active function also marks it l. Example: turning
                // Pon off while RedLight is active writes 0 to XT_GPIO_CPU1 but leaves
                // XT_VBAT_OUT_EN, which both mark l.
                Set<PowerFunction> otherFunctions = new HashSet<PowerFunction>(getActiveFunctions());
                otherFunctions.remove(this);
                for (XtGpioPin pin : XtGpioPin.values()) {
                    // Pins this function marks o or x are not restored.
                    if (pinsStates.get(pin) != PinState.l) {
                        continue;
                    }
                    boolean shouldKeepValue = false;
                    for (PowerFunction otherFunction : otherFunctions) {
                        if (otherFunction.pinsStates.get(pin) == PinState.l) {
                            shouldKeepValue = true;
                            break;
                        }
                    }
                    if (!shouldKeepValue) {
                        pin.setValue(false);
                    }
                }
            } finally {
                FunctionPowerManager.getFileLocker().unlock();
            }
        }

        public synchronized void takeEffectOn() {
            // Obtains first when not held here and throws IllegalStateException if that fails, so
            // pins are written only by a holder. TelePhone writes no pins here; powerOnTelephone0
            // and powerOnTelephone1 write them in two steps. Pins are written in XtGpioPin
            // declaration order.
            try {
                FunctionPowerManager.getFileLocker().lock();
                LogUtil.debug(FunctionPowerManager.getLogTag(), "takeEffectOn:" + statementedFunction.name());
                if (!this.isHeld()) {
                    if (!obtain()) {
                        throw new IllegalStateException();
                    }
                }
                if (TestType.Telephone != this.statementedFunction) {
                    for (XtGpioPin gpioPin : XtGpioPin.values()) {
                        PinState pinState = this.pinsStates.get(gpioPin);
                        if (pinState == PinState.l) {
                            gpioPin.setValue(true);
                        } else if (pinState == PinState.o) {
                            gpioPin.setValue(false);
                        }
                    }
                }
            } finally {
                FunctionPowerManager.getFileLocker().unlock();
            }
        }

        /**
         * Each row gives its function's relation to the functions in the order of {@code functions}
         * in the static block: 0 = conflicting, 1 = compatible, 8 = not specified.
         */
        public enum FunctionPinMatrix {
            /**
             * Columns in order are Route, Fsm, Barcode, Onu, CableTester, Pon, RedLight,
             * TelePhone, Dmm, Lookfor, Xdsl. P5 reads as RedLight conflicting with itself in
             * column 6 and compatible with TelePhone, Dmm, Lookfor and Xdsl in columns 7 to 10.
             */
            P1(PowerFunction.Xdsl, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0),
            P2(PowerFunction.Lookfor, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0),
            P3(PowerFunction.Dmm, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0),
            P4(PowerFunction.TelePhone, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 0),
            P5(PowerFunction.RedLight, 8, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1),
            P6(PowerFunction.Pon, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1, 1),
            P7(PowerFunction.CableTester, 8, 8, 8, 8, 0, 0, 1, 1, 1, 1, 1),
            P8(PowerFunction.Onu, 8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 0),
            /**
             * Rows can reach columns before their own: the Barcode and Onu pair is set only here,
             * in column 3, as P8 leaves column 2 at 8.
             */
            P9(PowerFunction.Barcode, 8, 8, 8, 1, 0, 0, 1, 0, 0, 1, 1),
            P10(PowerFunction.Fsm, 8, 8, 0, 0, 1, 1, 1, 0, 0, 1, 0),
            P11(PowerFunction.Route, 8, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0);
            public final PowerFunction functionPowerStatement;
            public final int[] fs;
            /**
             * Symmetric map from each function to the functions it is marked compatible with
             * (true) or conflicting with (false); a missing key means no rule.
             */
            public static final Map<PowerFunction, Map<PowerFunction, Boolean>> info;

            static {
                // Every PowerFunction gets an entry first, Onu2Pin included, so lookups never
                // return null. Each non-8 cell is stored both ways; if two rows give the same
                // pair, the row later in declaration order wins. A row may have at most 11 cells,
                // the length of functions, and any value other than 0, 1 or 8 fails class
                // initialization with IllegalArgumentException.
                Map<PowerFunction, Map<PowerFunction, Boolean>> hashMap1 = new HashMap<PowerFunction, Map<PowerFunction, Boolean>>();
                PowerFunction[] functions = {Route, Fsm, Barcode, Onu, CableTester, Pon, RedLight, TelePhone, Dmm, Lookfor, Xdsl};
                for (PowerFunction function : PowerFunction.values()) {
                    hashMap1.put(function, new HashMap<PowerFunction, Boolean>());
                }
                for (FunctionPinMatrix functionPinMatrix : FunctionPinMatrix.values()) {
                    PowerFunction function1 = functionPinMatrix.functionPowerStatement;
                    int[] compatibleStates = functionPinMatrix.fs;
                    for (int j = 0; j < compatibleStates.length; ++j) {
                        Boolean bl;
                        if (compatibleStates[j] == 0) {
                            bl = false;
                        } else if (compatibleStates[j] == 1) {
                            bl = true;
                        } else if (compatibleStates[j] == 8) {
                            continue;
                        } else {
                            throw new IllegalArgumentException();
                        }

                        hashMap1.get(function1).put(functions[j], bl);
                        hashMap1.get(functions[j]).put(function1, bl);
                    }
                }
                for (PowerFunction function : PowerFunction.values()) {
                    // Inner and outer maps are wrapped unmodifiable so callers cannot change the
                    // rules after initialization.
                    hashMap1.put(function, Collections.unmodifiableMap(hashMap1.get(function)));
                }
                info = Collections.unmodifiableMap(hashMap1);
            }

            FunctionPinMatrix(PowerFunction powerFunction, int... ints) {
                functionPowerStatement = powerFunction;
                fs = ints;
            }

            public synchronized static Map<PowerFunction, Map<PowerFunction, Boolean>> getInfo() {
                return info;
            }
        }//enum FunctionPinMatrix
    }//enum PowerFunction

    /**
     * Each constant is one sysfs node under a shared device directory. Declaration order fixes the
     * ordinals that applyPin5States and applyOtherPinStates rely on.
     */
    public enum XtGpioPin implements com.ralvivan.BaseController.GpioPin {

        XT_OUT_5V_EN("/sys/devices/soc.0/xt_dev.72/", "xt_out_5v_en"),
        XT_ID_GPIO2("/sys/devices/soc.0/xt_dev.72/", "xt_id_gpio2"),
        XT_ADSL_EN("/sys/devices/soc.0/xt_dev.72/", "xt_adsl_en"),
        XT_TRACKER_EN("/sys/devices/soc.0/xt_dev.72/", "xt_tracker_en"),
        XT_VBAT_OUT_EN("/sys/devices/soc.0/xt_dev.72/", "xt_vbat_out_en"),
        XT_GPIO_CPU2("/sys/devices/soc.0/xt_dev.72/", "xt_gpio_cpu2"),
        XT_GPIO_REDLIGHT("/sys/devices/soc.0/xt_dev.72/", "xt_gpio_redlight"),
        XT_GPIO_CPU1("/sys/devices/soc.0/xt_dev.72/", "xt_gpio_cpu1"),
        XT_DSL_VBAT_EN("/sys/devices/soc.0/xt_dev.72/", "xt_dsl_vbat_en"),
        XT_GPIO_SWITCH("/sys/devices/soc.0/xt_dev.72/", "xt_gpio_switch"),
        XT_TRACKER_POWER_EN("/sys/devices/soc.0/xt_dev.72/", "xt_tracker_power_en"),
        XT_ID_5V_EN("/sys/devices/soc.0/xt_dev.72/", "xt_id_5v_en"),
        XT_ID_GPIO1("/sys/devices/soc.0/xt_dev.72/", "xt_id_gpio1"),;
        public final String identificationByName;
        /**
         * elapsedRealtime milliseconds of the last updateGpioStatusInfo. Starting at 0, isGpioHigh
         * throws for cache-read pins until a first update, once more than 3000 ms have passed
         * since boot.
         */
        public static long gpioStatusInfoUpdateTime = 0;
        /**
         * Filtered lines of the kernel GPIO listing, guarded by the class monitor that
         * updateGpioStatusInfo and the synchronized block in isGpioHigh both take.
         */
        public static final List<String> gpioStatusInfo = new ArrayList<String>();
        public final String gpioNodeName;

        XtGpioPin(String identificationByName, String gpioNodeName) {
            // Full node path, directory plus node name; setValue writes it and isValueEqual reads
            // it.
            this.identificationByName = identificationByName + gpioNodeName;
            this.gpioNodeName = gpioNodeName;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        public synchronized static void updateGpioStatusInfo() {
            // Replaces the cache with trimmed lines that are not empty, mention "(xt_" or "scan",
            // and contain "lo" or "hi", then stamps the time. Lines are split on the platform line
            // separator, or on CR LF when the property is absent.
            gpioStatusInfo.clear();
            {
                String gpioStatus = FileUtil.readFile("/d/gpio");
                for (String line : gpioStatus.split(Objects.requireNonNull(System.getProperty("line.separator", "\r\n")))) {
                    if (!TextUtils.isEmpty(line) && (line.contains("(xt_") || line.contains("scan")) && (line.contains("lo") || line.contains("hi"))) {
                        gpioStatusInfo.add(line.trim());
                    }
                }
            }
            gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
        }


        @Override
        public synchronized void setValue(boolean value) {
            // A request to write 0 to XT_VBAT_OUT_EN returns without writing, so switchPinsOff and
            // an o state cannot lower that pin, while writing 1 still goes through.
            if (this == XT_VBAT_OUT_EN) {
                if (!value) {
                    return;// 不允许关掉XT_VBAT_EN
                }
            }
            FileUtil.writeFile(value ? "1" : "0", this.getIdentification());
        }

        @Override
        public synchronized String getIdentification() {
            return this.identificationByName;
        }

        public synchronized boolean isValueEqual(String aim) {
            // The node's whole read text is compared to aim ignoring case; an empty or null aim
            // throws IllegalArgumentException.
            if (TextUtils.isEmpty(aim)) {
                throw new IllegalArgumentException("aim can't be null or blank");
            }
            return aim.equalsIgnoreCase(FileUtil.readFile(this.getIdentification()));
        }

        public boolean isGpioHigh(String gpioNodeName) {
            // XT_DSL_VBAT_EN, XT_TRACKER_POWER_EN and XT_TRACKER_EN are read from their node and
            // count as high when it reads 1. Other pins are looked up in the cache, which must be
            // at most 3000 ms old or IllegalStateException is thrown. The direct-read test uses
            // this pin's name, while the cache search uses the parameter.
            if (this.gpioNodeName.equalsIgnoreCase(XT_DSL_VBAT_EN.gpioNodeName)
                    || this.gpioNodeName.equalsIgnoreCase(XT_TRACKER_POWER_EN.gpioNodeName)
                    || (this.gpioNodeName.equalsIgnoreCase(XT_TRACKER_EN.gpioNodeName))) {
                return this.isValueEqual("1");
            }
            if ((SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime) > 3000) {
                throw new IllegalStateException("please update gpio status info first");// 请先手动刷新gpio状态
            }
            synchronized (XtGpioPin.class) {
                for (int i = 0; i < gpioStatusInfo.size(); ++i) {
                    String info = gpioStatusInfo.get(i);
                    if (!TextUtils.isEmpty(info)) {
                        // A cached line counts as high when it contains the node name and ends
                        // with "hi"; no such line means low.
                        if (info.contains(gpioNodeName) && info.endsWith("hi")) {
                            LogUtil.info("SDK GPIO", "GPIO [" + gpioNodeName + "] is hi");
                            return true;
                        }
                    }
                }
            }
            LogUtil.info("SDK GPIO", "GPIO [" + gpioNodeName + "] is lo");
            return false;
        }

        @Override
        public synchronized Boolean isEnabled() {
            // Passes the pin's own node name, so for cache-read pins the caller must refresh the
            // cache within 3000 ms first.
            return isGpioHigh(gpioNodeName);
        }
    }//enum XtGpioPin


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean openGps(Context context) {
        // Sends the open action as a broadcast that also reaches stopped packages, then reads the
        // provider state at once. sendBroadcast returns without waiting for receivers, so the
        // result is the state at that moment.
        Intent intent = new Intent("senter.system.action.OPEN_GPS");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        return isGpsEnabled(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean closeGps(Context context) {
        // Mirror of openGps; returns true when the GPS provider reads as disabled right after
        // sending.
        Intent intent = new Intent("senter.system.action.CLOSE_GPS");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        return !isGpsEnabled(context);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean isGpsEnabled(Context context) {
        // Reports whether the platform GPS provider is enabled in location settings.
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    @Override
    public int getPppoeError() {
        return super.getPppoeError();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void resetDevice() {

    }

    @Override
    public void initDevice() {

    }

    @Override
    public void releaseResources() {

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
    public String getModelName() {
        // Returns null, so callers get no model name from this controller.
        return null;
    }

    @Override
    public int getDeviceState() {
        return 0;
    }

    @Override
    public String getTelephoneSerialPortPath() {
        // Telephone uses the same serial port path as Pon.
        return this.getPonSerialPortPath();
    }

    @Override
    public void startNetcard() {
        // The success result of the enable request is dropped.
        this.enableEthernet();
    }

    @Override
    public Set<TestType> checkFunctionCollisions(TestType underTest) {
        // Finds the PowerFunction whose TestType equals underTest and returns the TestTypes of the
        // functions blocking it. The set is empty when none matches, when it is already held here,
        // or when nothing conflicts. Example: with Dmm active in another process, checking
        // Telephone returns {Dmm}, as P4 marks that pair 0.
        final Set<TestType> supportedTestSet = new HashSet<TestType>();
        for (PowerFunction testTypeInGroup : PowerFunction.values()) {
            if (PowerFunction.getStatementedFunction(testTypeInGroup) == underTest) {
                for (PowerFunction testToBeRemoved : PowerFunction.getConflictingFunctions(testTypeInGroup)) {
                    supportedTestSet.add(PowerFunction.getStatementedFunction(testToBeRemoved));
                }
            }
        }
        return Collections.unmodifiableSet(supportedTestSet);
    }

    @Override
    public void gpioCpu2On() {
        // Writes the XT_GPIO_CPU2 node directly, without obtaining any PowerFunction, so no
        // conflict check applies and the arbitration state stays unchanged.
        FileUtil.writeFile("1", "/sys/devices/soc.0/xt_dev.72/xt_gpio_cpu2");
    }

    @Override
    public void powerOffGpioCpu2() {
        FileUtil.writeFile("0", "/sys/devices/soc.0/xt_dev.72/xt_gpio_cpu2");
    }


    @Override
    public void registerOnuListener(OnuPinType onuPinType) {
        // Maps the ONU pin type to a power function and turns it on; other types do nothing.
        // takeEffectOn throws IllegalStateException when the function cannot be obtained. Onu2Pin
        // has no matrix cells, so it is refused only when another process holds it.
        PowerFunction function;
        switch (onuPinType) {
            case ONU2Pin:
                function = PowerFunction.Onu2Pin;
                break;
            case ONU3Pin:
                function = PowerFunction.Onu;
                break;
            default:
                return;
        }
        function.takeEffectOn();
    }

    @Override
    public void unregisterOnuListener(OnuPinType onuPinType) {
        // Same mapping as registerOnuListener; turning off lowers only pins no other active
        // function marks l, then releases.
        PowerFunction function;
        switch (onuPinType) {
            case ONU2Pin:
                function = PowerFunction.Onu2Pin;
                break;
            case ONU3Pin:
                function = PowerFunction.Onu;
                break;
            default:
                return;
        }
        function.takeEffectOff();
    }

    @Override
    public void powerOnTelephone1() {
        // Writes every TelePhone pin except XT_GPIO_CPU2 without obtaining TelePhone;
        // powerOnTelephone0 is the call that obtains it.
        PowerFunction.applyOtherPins(PowerFunction.TelePhone);
    }

    @Override
    public void powerOnTelephone0() {
        // takeEffectOn only obtains TelePhone, since it writes no pins for that function, then
        // applyPin5 writes XT_GPIO_CPU2 high. It throws when any function marked 0 against
        // TelePhone is active, including TelePhone held in another process.
        PowerFunction.TelePhone.takeEffectOn();
        PowerFunction.applyPin5(PowerFunction.TelePhone);
    }

    @Override
    public void telephoneOff() {
        // Lowers the pins TelePhone marks l that no other active function needs, then releases it.
        PowerFunction.TelePhone.takeEffectOff();
    }

    @Override
    public void powerOnModem() {
        // Example: with Onu active, this throws IllegalStateException, because P8 marks the Onu
        // and Xdsl cell 0.
        PowerFunction.Xdsl.takeEffectOn();
    }

    @Override
    public void powerOffModem() {
        PowerFunction.Xdsl.takeEffectOff();
    }

    public boolean isXdslAcquired() {
        // True when Xdsl's mutex is locked by any holder, not only by this process.
        return PowerFunction.Xdsl.isActive();
    }

    @Override
    public void powerOnDmm() {
        PowerFunction.Dmm.takeEffectOn();
    }

    @Override
    public void powerOffDmm() {
        PowerFunction.Dmm.takeEffectOff();
    }

    @Override
    public void powerOnPon() {
        PowerFunction.Pon.takeEffectOn();
    }

    @Override
    public void powerOffPon() {
        PowerFunction.Pon.takeEffectOff();
    }

    public void enableRouteOff() {
        PowerFunction.Route.takeEffectOff();
    }

    public void enableRoute() {
        PowerFunction.Route.takeEffectOn();
    }

    @Override
    public void powerOnFsm() {
        PowerFunction.Fsm.takeEffectOn();
    }

    @Override
    public void powerOffFsm() {
        PowerFunction.Fsm.takeEffectOff();
    }

    @Override
    public void startLookfor() {
        PowerFunction.Lookfor.takeEffectOn();
    }

    @Override
    public void stopLookfor() {
        PowerFunction.Lookfor.takeEffectOff();
    }

    @Override
    public void redLightOn() {
        PowerFunction.RedLight.takeEffectOn();
    }

    @Override
    public void powerOffRedLight() {
        PowerFunction.RedLight.takeEffectOff();
    }

    @Override
    public void powerOnCableTester() {
        PowerFunction.CableTester.takeEffectOn();
    }

    @Override
    public void powerOffCableTester() {
        PowerFunction.CableTester.takeEffectOff();
    }

    @Override
    public boolean hasPrivateStorageFile() {
        // True while either ONU variant is active in any process, as set by registerOnuListener.
        return PowerFunction.Onu2Pin.isActive() || PowerFunction.Onu.isActive();
    }

    /**
     * Scanner handle given out by getBarcodeScannerHandle. Power and scanning write the scanner's
     * sysfs nodes, while ownership goes through PowerFunction.Barcode, which drives no XtGpioPin.
     */
    public DeviceController.BarcodeScanner gpioControl = new DeviceController.BarcodeScanner() {
        // Checked by startScan to decide whether to write off first; stopScan clears it, and
        // startScan and powerOff set it.
        boolean isPowerOn = true;
        // Fixed settings: triggering is by pin and cannot be changed, and save stores nothing.
        protected ScannerSettings settings = new ScannerSettings() {
            @Override
            public TriggerType getTriggerType() {
                return TriggerType.TriggerByPin;
            }

            @Override
            public void setTriggerType(TriggerType triggerType) throws IOException {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean isTriggerTypeChangeable() {
                return false;
            }

            @Override
            public void save() {
                return;
            }
        };

        @Override
        public ScannerSettings getSettings() {
            return this.settings;
        }

        @Override
        public boolean isLocked() {
            // The scanner is tied to Barcode arbitration: obtain obtains Barcode,
            // reporting conflicts on failure, and release releases it.
            return PowerFunction.Barcode.isHeld();
        }

        @Override
        public Set<TestType> obtain() {
            Set<TestType> collisions = new HashSet<TestType>();
            if (!PowerFunction.Barcode.obtain()) {
                collisions.addAll(FunctionPowerManager.this.checkFunctionCollisions(TestType.Barcode));
                if (collisions.isEmpty()) {
                    collisions.add(TestType.Barcode);
                }
            }
            return collisions;
        }

        @Override
        public void powerOff() {
            FileUtil.writeFile("off", "/sys/devices/soc.0/scan_se955.71/power_status");
            isPowerOn = true;
        }

        @Override
        public void powerOn() {
            // Writes off to the scan node before power on, which also clears isPowerOn.
            this.stopScan();
            FileUtil.writeFile("on", "/sys/devices/soc.0/scan_se955.71/power_status");
            return;
        }

        @Override
        public void release() {
            PowerFunction.Barcode.release();
        }

        @Override
        public void stopScan() {
            FileUtil.writeFile("off", "/sys/devices/soc.0/scan_se955.71/start_scan");
            this.isPowerOn = false;
            return;
        }

        @Override
        public void startScan() {
            // When the flag is set, the scan node is written off and 20 ms pass before on is
            // written, so an on that follows an earlier on is preceded by an off.
            if (this.isPowerOn) {
                this.stopScan();
                SystemClock.sleep(20);
            }
            FileUtil.writeFile("on", "/sys/devices/soc.0/scan_se955.71/start_scan");
            this.isPowerOn = true;
        }

        @Override
        public int getBaudRate() {
            // Fixed serial settings; the path is the same one getCableTesterSerialPortPath
            // returns.
            return 9600;
        }

        @Override
        public String getSerialPortPath() {
            return "/dev/ttyHSL1";
        }

    };

    @Override
    public DeviceController.BarcodeScanner getBarcodeScannerHandle() {
        return gpioControl;
    }

    public void ensureDhcpDisabled(Context context) {
        // Reads the persistent ethernet DHCP property and sets it to 0 with a shell setprop only
        // when it holds another value; the value is trimmed before the compare.
        String util_getsysPersist = SystemProps.getSysProp("persist.ethdhcp.enabled").trim();
        if (!"0".equals(util_getsysPersist)) {
            ShellExecutor.execute("setprop persist.ethdhcp.enabled  0");
        }
    }

    @Override
    public int startPppoeDialWith(String account, String password) {
        LogUtil.verbose(getLogTag(), "startPPPoE in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.startPPPoE);
            operateBean.setPppoeAccount(new InnerPPPoEAccount(account, password));
            OperateResultBean resultBean = ProtocolClient.request(operateBean, OperateResultBean.class, 100000);
            return resultBean.getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -239;
    }

    @Override
    public void stopPppoeDial() {
        stopPppoe();
    }

    @Override
    public void startDhcp() {
        // Stops any DHCP run before requesting a new one, so the request starts from a stopped
        // state; both results are ignored.
        LogUtil.verbose(getLogTag(), "startDHCP in");
        stopDhcp();
        requestDhcp();
    }

    public void stopDhcpProcess() {
        stopDhcp();
    }

    @Override
    public void stopNetcard() {
        disableEthernet();
    }

    /**
     * Each private helper below sends one OperateBean of a CommandCode2 type and returns the
     * reply's isOk; an IOException is printed and gives false.
     */
    private boolean disableEthernet() {
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.disableEthernet);
            OperateResultBean resultBean = ProtocolClient.request(operateBean, OperateResultBean.class, 10000);
            return resultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean enableEthernet() {
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.enableEthernet);
            OperateResultBean resultBean = ProtocolClient.request(operateBean, OperateResultBean.class, 20000);
            return resultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean requestDhcp() {
        LogUtil.verbose(logTag, "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.startDHCP);
            OperateResultBean resultBean = ProtocolClient.request(operateBean, OperateResultBean.class, 10000);
            return resultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean stopDhcp() {
        LogUtil.verbose(logTag, "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.stopDHCP);
            OperateResultBean resultBean = ProtocolClient.request(operateBean, OperateResultBean.class, 10000);
            return resultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean stopPppoe() {
        LogUtil.verbose(logTag, "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(CommandCode2.stopPPPoE);
            OperateResultBean resultBean = ProtocolClient.request(operateBean, OperateResultBean.class, 10000);
            return resultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String[] getPppoeCredentials() {
        // Reads the account file with a shell cat and drops leading lines that echo the command.
        // After whitespace is collapsed, the first remaining line must be four tokens: user, name,
        // password and secret, with keywords in any case. Example: "USER u1 Password p1" gives
        // {u1, p1}, index 0 the name and index 1 the password. A line with leading spaces splits
        // into five tokens and gives null.
        String[] passwordAndUsername = new String[]{"", ""};
        List<String> readAccountInfo = ShellExecutor.execute("cat /data/aimInfo");
        while (readAccountInfo.size() > 0) {
            if (readAccountInfo.get(0).contains("cat /data/aimInfo")) {
                readAccountInfo.remove(0);
            } else {
                break;
            }
        }
        // No output, or a first line without "user", gives null; a four-token line whose third
        // token is not password falls through to the final null.
        if (readAccountInfo.size() == 0 || null == readAccountInfo.get(0)) {
            return null;
        }
        String userAndData = readAccountInfo.get(0);
        if (!userAndData.toUpperCase().contains("user".toUpperCase())) {
            return null;
        } else {
            userAndData = userAndData.replaceAll("\\s+", " ");
            String[] aUserAndData = userAndData.split(" ");
            if (aUserAndData.length != 4) {
                return null;
            } else if (aUserAndData[0].toLowerCase().equals("user".toLowerCase())) {
                passwordAndUsername[0] = aUserAndData[1];
                if (aUserAndData[2].toLowerCase().equals("password".toLowerCase())) {
                    passwordAndUsername[1] = aUserAndData[3];
                    return passwordAndUsername;
                }
            }
        }
        return null;
    }
}
