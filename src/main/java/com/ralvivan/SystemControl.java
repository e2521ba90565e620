/*
 * Switches hardware functions named Pon, CableTester, RedLight, Xdsl, Onu, Barcode, TelePhone and
 * others on and off by writing GPIO sysfs nodes and running shell commands. Each PowerFunction
 * constant pairs a target state for every GpioPin with a named process mutex. turnOn first obtains
 * that mutex, and obtain fails when PowerStatement marks an already obtained function as
 * conflicting. Each ownership check and pin change in PowerFunction runs inside FUNCTION_LOCK,
 * which combines a reentrant thread lock with a file lock, so a check and the lock that follows it
 * cannot interleave with another caller. Most controller methods forward to one function's turnOn
 * or turnOff, while the scanner and GPIO readback use fixed sysfs paths directly.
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
import com.ralvivan.DeviceController.OnuPinType;
import com.ralvivan.DeviceController.TestType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.FileLockInterruptionException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class SystemControl extends BaseController {
	public static final String TAG = "SystemCtlMSM8916";
	/**
	 * Single shared lock instance, created in the static initialiser, so the lock file is ensured
	 * when the class loads. Every PowerFunction ownership method reaches it through
	 * getFunctionLock.
	 */
	public final static FunctionLock FUNCTION_LOCK;
	static {
		FUNCTION_LOCK = new FunctionLock();
	}

	/**
	 * scanTriggered mirrors the last value written to start_scan, so startScan knows whether the
	 * trigger must be dropped first. It starts true, so the first startScan also writes off before
	 * on.
	 */
	public BarcodeScanner scanner = new BarcodeScanner() {
		public boolean scanTriggered = true;
		// The trigger mode is fixed to TriggerByPin: setTriggerType always throws
		// UnsupportedOperationException and save does nothing.
		public BarcodeScanner.ScannerSettings triggerControl = new BarcodeScanner.ScannerSettings() {
			@Override
			public BarcodeScanner.TriggerType getTriggerType() {
				return BarcodeScanner.TriggerType.TriggerByPin;
			}

			@Override
			public void setTriggerType(BarcodeScanner.TriggerType mode) throws IOException {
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
		public BarcodeScanner.ScannerSettings getSettings() {
			return triggerControl;
		}

		@Override
		public boolean isLocked() {
			// True only when this process holds the Barcode function's mutex, as reported by
			// isHeldHere.
			return PowerFunction.Barcode.isHeldHere();
		}

		@Override
		public Set<TestType> obtain() {
			// Returns an empty set when obtain succeeded, else the colliding types (Barcode itself
			// when it is held elsewhere).
			if (!PowerFunction.Barcode.obtain()) {
				// Barcode's row in PowerStatement leaves the Barcode-Barcode pair unset, so obtain
				// can fail while no colliding function is found. The fallback keeps an empty
				// result meaning success only.
				Set<TestType> collisions = new HashSet<>(checkFunctionCollisions(TestType.Barcode));
				if (collisions.isEmpty()) {
					collisions.add(TestType.Barcode);
				}
				return collisions;
			}
			return new HashSet<>();
		}

		@Override
		public void powerOff() {
			// Setting scanTriggered to true after power-off makes the next startScan write off
			// before on, so the trigger is pulsed again after power returns.
			FileUtil.writeFile("off", "/sys/devices/soc.0/scan_se955.69/power_status");
			scanTriggered = true;
		}

		@Override
		public void powerOn() {
			// start_scan is written off before power is applied, so the scanner comes up with its
			// trigger released and scanTriggered false.
			stopScan();
			FileUtil.writeFile("on", "/sys/devices/soc.0/scan_se955.69/power_status");
		}

		@Override
		public void release() {
			PowerFunction.Barcode.release();
		}

		@Override
		public void stopScan() {
			FileUtil.writeFile("off", "/sys/devices/soc.0/scan_se955.69/start_scan");
			scanTriggered = false;
		}

		@Override
		public void startScan() {
			// 先拉低触发脚，再重新触发
			if (scanTriggered) {
				// This branch runs only when the last write was on. After stopScan the flag is
				// false, and startScan writes on at once without the 20 ms wait.
				stopScan();
				SystemClock.sleep(20L);
			}
			FileUtil.writeFile("on", "/sys/devices/soc.0/scan_se955.69/start_scan");
			scanTriggered = true;
		}

		@Override
		public int getBaudRate() {
			// Fixed at 9600 baud. The scanner's port /dev/ttyHSL1 is the same one
			// getCableTesterSerialPortPath returns.
			return 9600;
		}

		@Override
		public String getSerialPortPath() {
			return "/dev/ttyHSL1";
		}
	};
	public final String openGpsAction;
	public final String closeGpsAction;

	public SystemControl() {
		openGpsAction = "senter.system.action.OPEN_GPS";
		closeGpsAction = "senter.system.action.CLOSE_GPS";
	}

	public static FunctionLock getFunctionLock() {
		return FUNCTION_LOCK;
	}

	/**
	 * Collects dhcpcd PIDs by parsing ps output. Each trimmed line is split on whitespace, and it
	 * is kept only when it has exactly 9 columns and the ninth is dhcpcd. The PID is the second
	 * column, so the sample line below gives 273. Empty command output yields an empty array.
	 */
	public static String[] getAllDhcpProcess() {
		LogUtil.info(TAG, "getAllDhcpProcess in");
		List<String> listStr = ShellExecutor.execute("ps |grep dhcp");
		if (listStr.size() == 0) {
			LogUtil.info(TAG, "ps |grep dhcp没有结果");
			return new String[0];
		}
		ArrayList<String> al = new ArrayList<>();
		for (int i = 0, len = listStr.size(); i < len; i++) {
			String resultLine = listStr.get(i);
			LogUtil.info(TAG, "ps |grep dhcp结果:" + i + " " + resultLine);
			if (resultLine == null || resultLine.trim().isEmpty()) {
				continue;
			}
			resultLine = resultLine.trim();
			// root 273 1 6988 444 c01ca18c 00000000 S dhcpcd
			String[] sp = resultLine.split("\\s+");
			// Lines with any other column count, such as the 8-column ps header, are skipped.
			if (sp.length != 9) {
				LogUtil.info(TAG, "ps |grep dhcp结果:" + i + " " + resultLine
						+ " sp.length!=9");
				continue;
			}
			// The exact match on the last column excludes other processes whose names merely
			// contain dhcp.
			if ("dhcpcd".equals(sp[8])) {
				LogUtil.info(TAG, "ps |grep dhcp结果:" + i + " " + resultLine
						+ " add:" + sp[1]);
				al.add(sp[1]);
			}
		}
		return al.toArray(new String[0]);
	}

	public static void killAllDhcpProcess() {
		LogUtil.info(TAG, "removeAllDhcpProcess in");
		// Sends a kill to each PID in turn; the shell result is not checked.
		for (String p : getAllDhcpProcess()) {
			LogUtil.info(TAG, "removeAllDhcpProcess kill " + p);
			ShellExecutor.execute("kill " + p);
		}
	}

	public boolean isGpsEnabled(Context context) {
		return ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE))
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void startNetcard() {
		ShellExecutor.execute("start openlan");
	}

	@Override
	public Set<TestType> checkFunctionCollisions(TestType functionStatement) {
		HashSet<TestType> handle = new HashSet<>();
		for (PowerFunction f : PowerFunction.values()) {
			if (PowerFunction.getStatement(f) != functionStatement) {
				continue;
			}
			for (PowerFunction cf : PowerFunction.getCollidingFunctions(f)) {
				handle.add(PowerFunction.getStatement(cf));
			}
		}
		return Collections.unmodifiableSet(handle);
	}

	@Override
	public void gpioCpu2On() {
		// Writes XT_GPIO_CPU2's node directly, without PowerFunction ownership and without
		// GpioPin.setValue.
		String gpio = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2";
		ShellExecutor.execute(gpio);
	}

	public void disableTelephone() {
		// Writes TelePhone's table to every pin except index 5 (XT_GPIO_CPU2). For example,
		// XT_ID_GPIO2 and XT_TRACKER_POWER_EN go low and XT_ADSL_EN goes high. Ownership is
		// neither checked nor released.
		PowerFunction.turnOffFunction(PowerFunction.TelePhone);
	}

	public void isActive() {
		PowerFunction.Route.turnOff();
	}

	@Override
	public void startDhcp() {
		LogUtil.info(TAG, "startDHCP in");
		killAllDhcpProcess();
		ShellExecutor.execute("dhcpcd -L eth0");
	}

	public void stop() {
		// turnOn throws IllegalStateException when Route cannot be obtained.
		PowerFunction.Route.turnOn();
	}

	@Override
	public void startLookfor() {
		PowerFunction.Lookfor.turnOn();
	}

	public boolean closeGps(Context context) {
		String closeGpsAction = "senter.system.action.CLOSE_GPS";
		// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get the broadcast.
		// sendBroadcast returns without waiting for receivers, so the result is the provider state
		// at that moment.
		Intent i = new Intent(closeGpsAction);
		i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(i);
		return !isGpsEnabled(context);
	}

	@Override
	public void registerOnuListener(OnuPinType pinType) {
		// ONU3Pin maps to Onu and ONU2Pin to Onu2Pin. Any other pin type does nothing, while a
		// failed obtain inside turnOn throws IllegalStateException.
		switch (pinType) {
		case ONU3Pin:
			PowerFunction.Onu.turnOn();
			break;
		case ONU2Pin:
			PowerFunction.Onu2Pin.turnOn();
			break;
		default:
			break;
		}
	}

	@Override
	public void unregisterOnuListener(OnuPinType pinType) {
		switch (pinType) {
		case ONU3Pin:
			PowerFunction.Onu.turnOff();
			break;
		case ONU2Pin:
			PowerFunction.Onu2Pin.turnOff();
			break;
		default:
			break;
		}
	}

	@Override
	public String getTelephoneSerialPortPath() {
		// The telephone uses the PON serial port, /dev/ttyHSL0.
		return getPonSerialPortPath();
	}

	@Override
	public void telephoneOff() {
		PowerFunction.TelePhone.turnOff();
	}

	@Override
	public void redLightOn() {
		PowerFunction.RedLight.turnOn();
	}

	public boolean resetState() {
		// Reports Xdsl's mutex lock state through isObtained.
		return PowerFunction.Xdsl.isObtained();
	}

	public void startNetworkCard() {
		killAllDhcpProcess();
	}

	@Override
	public void powerOffFsm() {
		PowerFunction.Fsm.turnOff();
	}

	@Override
	public void powerOnDmm() {
		PowerFunction.Dmm.turnOn();
	}

	@Override
	public void powerOffModem() {
		PowerFunction.Xdsl.turnOff();
	}

	@Override
	public void powerOnFsm() {
		PowerFunction.Fsm.turnOn();
	}

	public boolean openGps(Context context) {
		String openGpsAction = "senter.system.action.OPEN_GPS";
		Intent i = new Intent(openGpsAction);
		i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(i);
		return isGpsEnabled(context);
	}

	@Override
	public void powerOffPon() {
		PowerFunction.Pon.turnOff();
	}

	@Override
	public void powerOnModem() {
		PowerFunction.Xdsl.turnOn();
	}

	@Override
	public void stopNetcard() {
		ShellExecutor.execute("start closelan");
	}

	@Override
	public void powerOnCableTester() {
		PowerFunction.CableTester.turnOn();
	}

	@Override
	public void powerOffGpioCpu2() {
		String powerOff = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2";
		ShellExecutor.execute(powerOff);
	}

	@Override
	public void powerOffCableTester() {
		PowerFunction.CableTester.turnOff();
	}

	public void disableEthDhcp(Context context) {
		// 关闭以太网拨号 eth0
		if (!"0".equals(SystemProps.getSysProp("persist.ethdhcp.enabled").trim())) {
			ShellExecutor.execute("setprop persist.ethdhcp.enabled  0");
		}
	}

	@Override
	public boolean hasPrivateStorageFile() {
		// True when either ONU variant's mutex reports locked.
		return PowerFunction.Onu2Pin.isObtained()
				|| PowerFunction.Onu.isObtained();
	}

	@Override
	public void stopLookfor() {
		PowerFunction.Lookfor.turnOff();
	}

	@Override
	public void powerOnTelephone0() {
		// turnOn writes no pins for the Telephone TestType, so this step only obtains the
		// function. applyPinOfFunction then sets just XT_GPIO_CPU2, which TelePhone's table marks
		// l, so that pin goes high.
		PowerFunction.TelePhone.turnOn();
		PowerFunction.applyPinOfFunction(PowerFunction.TelePhone);
	}

	@Override
	public void powerOnPon() {
		PowerFunction.Pon.turnOn();
	}

	@Override
	public void powerOffDmm() {
		PowerFunction.Dmm.turnOff();
	}

	@Override
	public BarcodeScanner getBarcodeScannerHandle() {
		return scanner;
	}

	@Override
	public void powerOffRedLight() {
		PowerFunction.RedLight.turnOff();
	}

	@Override
	public void initDevice() {
	}

	@Override
	public void resetDevice() {
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public String getPonSerialPortPath() {
		return "/dev/ttyHSL0";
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
	public String getCableTesterSerialPortPath() {
		return "/dev/ttyHSL1";
	}

	/**
	 * Each constant has one state per GPIO pin. l drives the pin high, o drives it low, and any
	 * other state leaves the pin untouched. Ownership is tracked by a Mutex.ProcessMutex.
	 */
	public enum PowerFunction {
		/**
		 * Arguments follow the constructor's parameter order, not GpioPin's declaration order. For
		 * example, Pon's seventh and eighth states mark XT_GPIO_CPU1 and XT_VBAT_OUT_EN high and
		 * leave every other pin alone.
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
		/**
		 * Every state is x, so turnOn and turnOff drive no GPIO for Barcode. Only the mutex is
		 * taken, and the scanner controls its own sysfs nodes.
		 */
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
		 * Holds one entry per GpioPin, keyed by pin, which the constructor check enforces.
		 */
		public final Map<GpioPin, PinState> pinsStates = new HashMap<>();
		public final TestType statementedFunction;
		/**
		 * The mutex name is built from sdkFlagName. TelePhone, for example, gets
		 * FunctionPowerStatementFlag.Telephone.
		 */
		public final Mutex.ProcessMutex __protectionMutex;

		PowerFunction(TestType statementedFunction, PinState XT_ID_GPIO2,
				PinState XT_ADSL_EN,
				PinState XT_OUT_5V_EN,
				PinState XT_TRACKER_EN,
				PinState XT_GPIO_CPU2,
				PinState XT_GPIO_REDLIGHT,
				PinState XT_GPIO_CPU1,
				PinState XT_VBAT_OUT_EN,
				PinState XT_DSL_VBAT_EN,
				PinState XT_SWITCH,
				PinState XT_TRACKER_POWER_EN,
				PinState XT_ID_5V_EN,
				PinState XT_ID_GPIO1,
				String sdkFlagName) {
			this.statementedFunction = statementedFunction;

			pinsStates.put(GpioPin.XT_ID_GPIO2, XT_ID_GPIO2);
			pinsStates.put(GpioPin.XT_ADSL_EN, XT_ADSL_EN);
			pinsStates.put(GpioPin.XT_OUT_5V_EN, XT_OUT_5V_EN);
			pinsStates.put(GpioPin.XT_TRACKER_EN, XT_TRACKER_EN);
			pinsStates.put(GpioPin.XT_GPIO_CPU2, XT_GPIO_CPU2);
			pinsStates.put(GpioPin.XT_GPIO_REDLIGHT, XT_GPIO_REDLIGHT);
			pinsStates.put(GpioPin.XT_GPIO_CPU1, XT_GPIO_CPU1);
			pinsStates.put(GpioPin.XT_VBAT_OUT_EN, XT_VBAT_OUT_EN);
			pinsStates.put(GpioPin.XT_DSL_VBAT_EN, XT_DSL_VBAT_EN);
			pinsStates.put(GpioPin.XT_GPIO_SWITCH, XT_SWITCH);
			pinsStates.put(GpioPin.XT_TRACKER_POWER_EN, XT_TRACKER_POWER_EN);
			pinsStates.put(GpioPin.XT_ID_5V_EN, XT_ID_5V_EN);
			pinsStates.put(GpioPin.XT_ID_GPIO1, XT_ID_GPIO1);
			__protectionMutex = new Mutex.ProcessMutex("FunctionPowerStatementFlag." + sdkFlagName);
			// check
			if (pinsStates.size() != GpioPin.values().length) {
				throw new IllegalArgumentException();
			}
		}

		public static TestType getStatement(PowerFunction f) {
			return f.statementedFunction;
		}

		public static void applyPinOfFunction(PowerFunction f) {
			f.applyFifthPin();
		}

		public static void turnOffFunction(PowerFunction f) {
			f.applyOtherPins();
		}

		/**
		 * 获取与指定功能冲突且已被占用的功能
		 */
		public static Set<PowerFunction> getCollidingFunctions(PowerFunction f) {
			final Set<PowerFunction> set = new HashSet<>();
			try {
				getFunctionLock().acquire();
				// A function this process already holds reports no collisions, so obtaining it
				// again or turning it on again never fails here.
				if (f.isHeldHere()) {
					return Collections.unmodifiableSet(new HashSet<>());
				}
				// The row lists only partners with a 0 or 1 entry. It may include f itself, so f
				// obtained by another holder counts as a collision.
				final Map<PowerFunction, Boolean> map = new HashMap<>(
						PowerStatement.getInfo().get(f));
				for (PowerFunction k : map.keySet()) {
					if (map.get(k) == null) {
						continue;
					}
					if (map.get(k)) {// 可共存
						continue;
					} else if (k == f && k.isHeldHere()) {
						continue;
					}
					// With Xdsl obtained, getCollidingFunctions(Lookfor) returns {Xdsl}, because
					// P2 sets Lookfor-Xdsl to 0. With Route obtained instead it returns nothing,
					// because P11 sets Route-Lookfor to 1.
					if (k.isObtained()) {
						set.add(k);
					}
				}
			} finally {
				getFunctionLock().release();
			}
			return Collections.unmodifiableSet(set);
		}

		public static final Set<PowerFunction> getObtainedFunctions() {
			// Takes no lock itself; each isObtained call acquires FUNCTION_LOCK separately.
			final Set<PowerFunction> set = new HashSet<>();
			for (PowerFunction k : PowerFunction.values()) {
				if (k.isObtained()) {
					set.add(k);
				}
			}
			return Collections.unmodifiableSet(set);
		}

		/**
		 * 只设置第5个针脚
		 */
		private void applyFifthPin() {
			// Index 5 in GpioPin declaration order is XT_GPIO_CPU2, which is also the
			// constructor's fifth PinState parameter. An x state leaves the pin as it is.
			for (int i = 0, len = GpioPin.values().length; i < len; i++) {
				if (i != 5) {
					continue;
				}
				GpioPin pin = GpioPin.values()[i];
				PinState pinState = pinsStates.get(pin);
				if (pinState == PinState.l) {
					pin.setValue(true);
				} else if (pinState == PinState.o) {
					pin.setValue(false);
				}
				break;
			}
		}

		/**
		 * 设置除第5个以外的针脚
		 */
		private void applyOtherPins() {
			// Uses the same l/o/x rule as applyFifthPin for the other twelve pins, in declaration
			// order.
			for (int i = 0, len = GpioPin.values().length; i < len; i++) {
				if (i == 5) {
					continue;
				}
				GpioPin pin = GpioPin.values()[i];
				PinState pinState = pinsStates.get(pin);
				if (pinState == PinState.l) {
					pin.setValue(true);
				} else if (pinState == PinState.o) {
					pin.setValue(false);
				}
			}
		}

		public boolean isObtained() {
			try {
				getFunctionLock().acquire();
				return __protectionMutex.isLocked();
			} finally {
				getFunctionLock().release();
			}
		}

		synchronized public boolean isAvailable() {
			try {
				getFunctionLock().acquire();
				return __protectionMutex.isLockedByOthers();
			} finally {
				getFunctionLock().release();
			}
		}

		public boolean isHeldHere() {
			try {
				getFunctionLock().acquire();
				return __protectionMutex.isLockedHere();
			} finally {
				getFunctionLock().release();
			}
		}

		/**
		 * There are three outcomes. It returns false when any conflicting function is obtained,
		 * logging their names. It returns true when the function is already held here. Otherwise
		 * it returns the result of a non-waiting tryLock(0). The function lock covers both the
		 * collision check and the tryLock, so no other FunctionLock user can obtain in between.
		 */
		synchronized public boolean obtain() {
			try {
				getFunctionLock().acquire();
				Set<PowerFunction> set = getCollidingFunctions(this);
				if (set.size() > 0) {
					StringBuilder sb = new StringBuilder();
					for (Iterator<PowerFunction> iterator = set.iterator(); iterator
							.hasNext();) {
						PowerFunction f = iterator.next();
						sb.append(" " + f.name());
					}
					LogUtil.warn(TAG, "obtain:" + statementedFunction.name()
							+ " failed with collision :" + sb);
					return false;
				} else if (__protectionMutex.isLockedHere()) {
					LogUtil.warn(TAG, "obtain:" + statementedFunction.name()
							+ " is locked here");
					return true;
				} else {
					return __protectionMutex.tryLock(0);
				}
			} finally {
				getFunctionLock().release();
			}
		}

		/**
		 * Unlocks only when held here; otherwise the call does nothing.
		 */
		synchronized public void release() {
			try {
				getFunctionLock().acquire();
				if (__protectionMutex.isLockedHere()) {
					__protectionMutex.unlock();
				}
			} finally {
				getFunctionLock().release();
			}
		}

		/**
		 * Pins are dropped before the mutex is released, so a conflicting function cannot be
		 * obtained while this one's pins are still high. If this process does not hold the
		 * function, turnOffUnsharedPins only prints a stack trace and release does nothing.
		 */
		synchronized public void turnOff() {
			try {
				getFunctionLock().acquire();
				LogUtil.warn(TAG, "takeEffectOff:" + statementedFunction.name());
				turnOffUnsharedPins();
				release();
			} finally {
				getFunctionLock().release();
			}
		}

		/**
		 * Only pins marked l are touched; o and x pins stay as they are. Example: with Route
		 * obtained, Lookfor's turnOff pulls XT_ADSL_EN and XT_TRACKER_POWER_EN low but keeps
		 * XT_OUT_5V_EN high, because Route also marks it l. XT_VBAT_OUT_EN is ignored by setValue
		 * in any case.
		 */
		synchronized public void turnOffUnsharedPins() {
			try {
				getFunctionLock().acquire();
				if (!isHeldHere()) {
					new IllegalStateException("function is not obtained here").printStackTrace();
					return;
				}
				// 针脚级--对于共享同源电源，只关不开
				final Set<PowerFunction> otherFs = new HashSet<>(getObtainedFunctions());
				otherFs.remove(this);
				for (GpioPin pin : GpioPin.values()) {
					if (pinsStates.get(pin) == PinState.l) {
						// 没有其它已占用的功能需要此针脚时才关闭
						boolean really = false;
						for (PowerFunction f : otherFs) {
							if (f.pinsStates.get(pin) == PinState.l) {
								really = true;
								break;
							}
						}
						if (!really) {
							pin.setValue(false);
						}
					}
				}
			} finally {
				getFunctionLock().release();
			}
		}

		/**
		 * Obtains the function first if it is not already held, and throws IllegalStateException
		 * on a collision or a failed tryLock. It then drives l pins high and o pins low, so Xdsl,
		 * for example, sets XT_ID_GPIO2 high and XT_ADSL_EN low. Telephone skips the pin writes
		 * entirely.
		 */
		synchronized public void turnOn() {
			try {
				getFunctionLock().acquire();
				LogUtil.warn(TAG, "takeEffectOn:" + statementedFunction.name());
				if (!isHeldHere() && !obtain()) {
					throw new IllegalStateException();
				}
				if (TestType.Telephone != statementedFunction) {
					for (GpioPin pin : GpioPin.values()) {
						PinState pinState = pinsStates.get(pin);
						if (pinState == PinState.l) {
							pin.setValue(true);
						} else if (pinState == PinState.o) {
							pin.setValue(false);
						}
					}
				}
			} finally {
				getFunctionLock().release();
			}
		}

		public enum PowerStatement {
			// 0: 冲突, 1: 可共存, 8: 不设定
			P1(Xdsl, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0),
			P2(Lookfor, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0),
			P3(Dmm, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0),
			P4(TelePhone, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 0),
			P5(RedLight, 8, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1),
			P6(Pon, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1, 1),
			P7(CableTester, 8, 8, 8, 8, 0, 0, 1, 1, 1, 1, 1),
			P8(Onu, 8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 0),
			/**
			 * Column 2 is Barcode itself and is set to 8, so Barcode has no self-conflict entry.
			 */
			P9(Barcode, 8, 8, 8, 1, 0, 0, 1, 0, 0, 1, 1),
			P10(Fsm, 8, 8, 0, 0, 1, 1, 1, 0, 0, 1, 0),
			P11(Route, 8, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0);

			public static final Map<PowerFunction, Map<PowerFunction, Boolean>> info;
			public final PowerFunction functionPowerStatement;
			public final int[] fs;

			static {
				// Each 0/1 entry is stored in both directions, so one row per pair is enough;
				// where two rows set the same pair, the later row wins. Any value other than 0, 1
				// or 8 aborts class initialisation. Onu2Pin is not in functions and has no row, so
				// its map stays empty and it never reports collisions.
				Map<PowerFunction, Map<PowerFunction, Boolean>> functionsPowerStatements = new HashMap<>();
				final PowerFunction[] functions = { Route, Fsm, Barcode, Onu, CableTester,
						Pon, RedLight, TelePhone, Dmm, Lookfor, Xdsl };
				for (PowerFunction statement : PowerFunction.values()) {
					functionsPowerStatements.put(statement, new HashMap<>());
				}
				for (PowerStatement functionPowerStatement : PowerStatement.values()) {
					final PowerFunction statement = functionPowerStatement.functionPowerStatement;
					final int[] states = functionPowerStatement.fs;
					for (int i = 0; i < states.length; i++) {
						final Boolean state;
						if (states[i] == 0) {
							state = false;
						} else if (states[i] == 1) {
							state = true;
						} else {
							if (states[i] != 8) {
								throw new IllegalArgumentException();
							}
							continue;
						}
						functionsPowerStatements.get(statement).put(functions[i], state);
						functionsPowerStatements.get(functions[i]).put(statement, state);
					}
				}
				for (PowerFunction statement : PowerFunction.values()) {
					functionsPowerStatements.put(statement,
							Collections.unmodifiableMap(functionsPowerStatements.get(statement)));
				}
				info = Collections.unmodifiableMap(functionsPowerStatements);
			}

			PowerStatement(PowerFunction functionPowerStatement, int... fs) {
				this.functionPowerStatement = functionPowerStatement;
				this.fs = fs;
			}

			public static final synchronized Map<PowerFunction, Map<PowerFunction, Boolean>> getInfo() {
				return info;
			}
		}
	}

	/**
	 * Declaration order matters, because applyFifthPin and applyOtherPins pick pins by their index
	 * in values().
	 */
	public enum GpioPin implements BaseController.GpioPin {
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

		/**
		 * 刷新时的上电时间
		 */
		public static long gpioStatusInfoUpdateTime;
		/**
		 * Holds the filtered lines from the last refreshGpioStatus. Both that method and
		 * isGpioHigh are static synchronized, so they do not interleave.
		 */
		public static final List<String> gpioStatusInfo = new ArrayList<>();
		public final String identificationByName;
		public final String gpioNodeName;

		GpioPin(String gpioValueFilePath, String gpioNodeName) {
			// The full sysfs path, for example /sys/devices/soc.0/xt_dev.68/xt_out_5v_en for
			// XT_OUT_5V_EN.
			identificationByName = gpioValueFilePath + gpioNodeName;
			this.gpioNodeName = gpioNodeName;
		}

		/**
		 * true: hi
		 * <p>
		 * 需在3秒内先调用refreshGpioStatus
		 */
		public static synchronized boolean isGpioHigh(String gpioDisplayName) {
			// elapsedRealtime counts from boot. gpioStatusInfoUpdateTime starts at 0, so without
			// any refresh this throws once uptime passes 3 seconds.
			if (SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime > 3000L) {
				throw new IllegalStateException("please update gpio status info first");
			} else {
				// Returns true at the first line that contains the name as a substring and ends in
				// hi. The sample line gpio-127 (xt_tracker_en ) out hi gives true for
				// xt_tracker_en. Matching lines that end otherwise are skipped, and finding no
				// match reports low.
				for (int i = 0, len = gpioStatusInfo.size(); i < len; i++) {
					String gpioStatusLine = gpioStatusInfo.get(i);
					if (TextUtils.isEmpty(gpioStatusLine)) {
						continue;
					} else if (!gpioStatusLine.contains(gpioDisplayName)) {
						continue;
					} else if (gpioStatusLine.endsWith("hi")) {
						LogUtil.debug("SDK GPIO", "GPIO [" + gpioDisplayName + "] is hi");
						return true;
					}
				}
			}
			LogUtil.debug("SDK GPIO", "GPIO [" + gpioDisplayName + "] is lo");
			return false;
		}

		@TargetApi(19)
		synchronized
		static public void refreshGpioStatus() {
			gpioStatusInfo.clear();
			// Lines from /d/gpio are kept only when they mention "(xt_" or "scan" and contain lo
			// or hi anywhere. The timestamp is set after filtering, which starts the 3-second
			// window that isGpioHigh checks.
			final String displayInfo = FileUtil.readFile("/d/gpio");
			final String NL = Objects.requireNonNull(
					System.getProperty("line.separator", "\r\n"));
			String[] infoes = displayInfo.split(NL);
			//from: gpio-127  (xt_tracker_en        ) out hi
			for (String infoLine : infoes) {
				if (TextUtils.isEmpty(infoLine)) {
					continue;
				} else if (!infoLine.contains("(xt_") && !infoLine.contains("scan")) {
					continue;
				} else if (!infoLine.contains("lo") && !infoLine.contains("hi")) {
					continue;
				} else {
					gpioStatusInfo.add(infoLine.trim());
				}
			}
			gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
		}

		@Override
		synchronized
		public void setValue(boolean en) {
			// XT_VBAT_OUT_EN 只开不关
			if (this == XT_VBAT_OUT_EN) {
				if (!en) {
					return;
				}
			}
			// The value is written with a shell echo into the sysfs node, and the result is not
			// checked.
			if (en) {
				ShellExecutor.execute("echo 1 > " + getIdentification());
			} else {
				ShellExecutor.execute("echo 0 > " + getIdentification());
			}
		}

		@Override
		synchronized
		public String getIdentification() {
			return identificationByName;
		}

		@Override
		synchronized
		public Boolean isEnabled() {
			// Needs a refreshGpioStatus within the last 3 seconds, or isGpioHigh throws
			// IllegalStateException.
			return isGpioHigh(gpioNodeName);
		}
	}

	/**
	 * A two-level lock: a fair ReentrantLock serialises threads in this process, and an exclusive
	 * FileChannel lock on LOCK_FILE serialises processes. Only a thread's outermost acquire and
	 * release touch the file lock, so nested calls such as turnOn, then obtain, then
	 * getCollidingFunctions, then isHeldHere only change the hold count.
	 */
	public static final class FunctionLock {
		public static final File LOCK_FILE = FileUtil.file("/data2/sdk/FunctionPowerStatementCheck");
		public static final ReentrantLock threadLock = new ReentrantLock(true);
		public FileOutputStream lockStream;
		public FileChannel lockChannel;
		public FileLock fileLock;

		public FunctionLock() {
			// 确保文件存在
			ensureLockFile();
		}

		public static final void ensureLockFile() {
			// Creates the parent directory and the file through the shell when missing. When the
			// file is not writable, it changes owner and modes; the shell results are not checked.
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

		/**
		 * 线程内可重入；首次获取时再加跨进程的文件锁
		 */
		public void acquire() {
			// The thread lock is taken first, so at most one thread per process runs the file-lock
			// code below.
			threadLock.lock();
			if (threadLock.getHoldCount() != 1) {
				// A nested acquire returns with the thread lock held once more, and each one needs
				// its own release.
				return;
			} else if (null != fileLock) {
				throw new IllegalStateException("fileLock!=null");
			}
			// FileChannel.lock is interruptible, so a pending interrupt would make it fail. The
			// flag is cleared here and set again once the lock is taken, so an interrupted thread
			// still gets the lock and keeps its interrupt status.
			boolean interrupted = Thread.interrupted();
			do {
				try {
					if (null == lockStream) {
						lockStream = new FileOutputStream(LOCK_FILE);
					}
					if (null == lockChannel || !lockChannel.isOpen()) {
						lockChannel = lockStream.getChannel();
					}
					// Blocks until no other process holds the file lock.
					fileLock = lockChannel.lock();
					if (interrupted) {
						Thread.currentThread().interrupt();
					}
					break;
				} catch (FileLockInterruptionException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// After any failure the file is ensured again, the channel and stream are
					// closed and nulled, and the loop retries with no limit. An interrupt raised
					// during the attempt is remembered so it can be restored.
					if (null == fileLock) {
						// 未拿到锁：重建锁文件，关闭通道与流后重试
						ensureLockFile();
						if (Thread.interrupted()) {
							interrupted = true;
						}

						try {
							if (null != lockChannel) {
								lockChannel.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						lockChannel = null;

						try {
							if (null != lockStream) {
								lockStream.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						lockStream = null;
					}
				}
			} while (true);
		}

		public void release() {
			// Calling release without the lock, or from a thread that does not own it, throws.
			if (!threadLock.isLocked()) {
				throw new IllegalStateException(
						"此锁定对象未被锁定，却有线程要对其进行释放");
			} else if (!threadLock.isHeldByCurrentThread()) {
				throw new IllegalStateException(
						"当前线程未获取到此锁定对象，却要对其进行释放");
			}
			// Only the outermost release drops the file lock, retrying until it is no longer
			// valid. The thread lock is unlocked last, so no other thread here begins acquire
			// while the file lock is still held.
			if (threadLock.getHoldCount() == 1 && (null != fileLock)) {
				while (fileLock.isValid()) {
					try {
						fileLock.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				fileLock = null;
			}

			threadLock.unlock();
		}
	}
}
