/*
 * Switches board peripherals on and off by writing on or off into /proc and /sys control files
 * through ShellExecutor, and reads pin states back through BaseController.readPinState. Each test
 * function is a PowerMode that maps every GPIO pin to a required state. Power-on methods mostly
 * raise the VBAT_EN rail and then apply the mode's pattern, while power-off methods switch off
 * only the pins that mode turns on. Compatibility checks read all pins live, work out which modes
 * are active, and look the pairs up in a relation table that PowerRelation builds lazily from
 * integer flags. The network card keeps a static close time so that a restart waits out a minimum
 * gap, and one barcode scanner object with fixed wiring is handed to supported models.
 */
package com.ralvivan;

import android.content.Context;
import android.os.SystemClock;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Msm8625PowerControl extends BaseController {
    /**
     * Minimum time in milliseconds between stopNetcard and the point where startNetcard turns the
     * LAN back on.
     */
    public static final long minPowerGapMs = 2000;
    /**
     * Wall-clock time of the last stopNetcard. It is static, so it is shared across instances. It
     * stays 0 until the first stop, which makes the elapsed time huge and skips the wait.
     */
    public static long lastCloseTimeMs = 0;
    public static final String TAG = "SystemCtlMSM8625";
    /**
     * Single scanner object returned to every supported caller. Its only state is the open flag,
     * which obtain sets and release clears.
     */
    public DeviceController.BarcodeScanner barcodeScanner = new DeviceController.BarcodeScanner() { // from class: com.ralvivan.Msm8625PowerControl.1
        private DeviceController.BarcodeScanner.ScannerSettings settings;
        private boolean open;

        {
            this.open = false;
            // Fixed settings: the trigger type is always TriggerByPin and cannot be set.
            this.settings = new DeviceController.BarcodeScanner.ScannerSettings() { // from class: com.ralvivan.Msm8625PowerControl.1.1
                @Override // com.ralvivan.DeviceController.BarcodeScanner.ScannerSettings
                public DeviceController.BarcodeScanner.TriggerType getTriggerType() {
                    return DeviceController.BarcodeScanner.TriggerType.TriggerByPin;
                }

                @Override // com.ralvivan.DeviceController.BarcodeScanner.ScannerSettings
                public void setTriggerType(DeviceController.BarcodeScanner.TriggerType triggerType) throws IOException {
                    // Although IOException is declared, every call fails with
                    // UnsupportedOperationException. Callers can check isTriggerTypeChangeable,
                    // which returns false, before trying.
                    throw new UnsupportedOperationException();
                }

                @Override // com.ralvivan.DeviceController.BarcodeScanner.ScannerSettings
                public void save() {
                }

                @Override // com.ralvivan.DeviceController.BarcodeScanner.ScannerSettings
                public boolean isTriggerTypeChangeable() {
                    // The trigger type can never change, so save has nothing to
                    // write.
                    return false;
                }
            };
        }

        @Override // com.ralvivan.DeviceController.BarcodeScanner
        public DeviceController.BarcodeScanner.ScannerSettings getSettings() {
            return this.settings;
        }

        @Override // com.ralvivan.DeviceController.BarcodeScanner
        public boolean isLocked() {
            // Reports the flag set by obtain and cleared by release; nothing here blocks a second
            // obtain.
            return this.open;
        }

        @Override // com.ralvivan.DeviceController.BarcodeScanner
        public Set<DeviceController.TestType> obtain() {
            // Marks the scanner as taken. A fresh empty set is returned on each call, so no
            // conflicting test types are ever reported.
            this.open = true;
            return new HashSet();
        }

        @Override // com.ralvivan.DeviceController.BarcodeScanner
        public void powerOff() {
            // Power and scan control are each a one-line write of on or off into the scanner's
            // sysfs files, run as a shell command. The outcome is not checked here.
            ShellExecutor.execute("echo off > /sys/devices/platform/scan_se955/power_status");
        }

        @Override // com.ralvivan.DeviceController.BarcodeScanner
        public void powerOn() {
            ShellExecutor.execute("echo on > /sys/devices/platform/scan_se955/power_status");
        }

        @Override // com.ralvivan.DeviceController.BarcodeScanner
        public void release() {
            this.open = false;
        }

        @Override // com.ralvivan.DeviceController.BarcodeScanner
        public void stopScan() {
            ShellExecutor.execute("echo off >/sys/devices/platform/scan_se955/start_scan");
        }

        @Override // com.ralvivan.DeviceController.BarcodeScanner
        public void startScan() {
            ShellExecutor.execute("echo on > /sys/devices/platform/scan_se955/start_scan");
        }

        @Override // com.ralvivan.DeviceController.BarcodeScanner
        public int getBaudRate() {
            // The serial settings are fixed: 9600 baud on /dev/ttyHS1.
            return 9600;
        }

        @Override // com.ralvivan.DeviceController.BarcodeScanner
        public String getSerialPortPath() {
            return "/dev/ttyHS1";
        }
    };

    /**
     * Turns the VBAT_EN rail on. Most power-on paths call this before applying a mode's pins, and
     * nothing in this class turns the rail off.
     */
    public void enableVbat() {
        PowerRail.VBAT_EN.setValue(true);
    }

    /**
     * Fixed serial device paths; getPonSerialPortPath returns the ttyMSM2 entry.
     */
    public enum SerialPort2 {
        ttyMSM0("/dev/ttyMSM0"),
        ttyMSM2("/dev/ttyMSM2");

        public final String path;

        SerialPort2(String path) {
            this.path = path;
        }

        public String getPath() {
            return this.path;
        }
    }

    @Override // com.ralvivan.BaseController
    public String getModelName() {
        return null;
    }

    @Override // com.ralvivan.BaseController
    public int getDeviceState() {
        return 0;
    }

    @Override // com.ralvivan.BaseController
    public DeviceController.BarcodeScanner getBarcodeScannerHandle() {
        // Only ST307, ST317 and ST306B get the shared scanner. Any other model reported by
        // DeviceController makes this throw IllegalStateException.
        switch (DeviceController.getInstance().getModel()) {
            case ST307:
            case ST317:
            case ST306B:
                return this.barcodeScanner;
            default:
                throw new IllegalStateException();
        }
    }

    @Override // com.ralvivan.BaseController
    public void resetDevice() {
    }

    @Override // com.ralvivan.BaseController
    public void initContext(Context applicationContext) {
        // Raising the rail at context setup means later mode changes start with VBAT_EN already
        // on.
        enableVbat();
    }

    @Override // com.ralvivan.BaseController
    public String getPonSerialPortPath() {
        return SerialPort2.ttyMSM2.getPath();
    }

    public boolean isUsbDcEnabled() {
        // Unboxes the reading of /proc/usb_dc_en, so a null reading throws NullPointerException.
        return GpioPin.PinUsbDcEn.isEnabled().booleanValue();
    }

    @Override // com.ralvivan.BaseController
    public void stopNetcard() {
        // GPIO 129 goes off first, then the closelan service starts, and only then is the time
        // stamped. The gap that startNetcard measures therefore begins after the shutdown command
        // has been issued.
        GpioPin.Pin129.setValue(false);
        ShellExecutor.execute("start closelan");
        lastCloseTimeMs = System.currentTimeMillis();
        if (LogUtil.isEnabled()) {
            LogUtil.debug(TAG, "当前关闭网卡关闭时间ms--》" + lastCloseTimeMs);
        }
    }

    @Override // com.ralvivan.BaseController
    public void startNetcard() {
        // wait until at least minPowerGapMs have passed since the LAN was closed
        long s = Math.max(0, System.currentTimeMillis() - lastCloseTimeMs);
        // The clamp above keeps s from going negative. When s is 2000 or more, the LAN starts at
        // once with no sleep.
        if (s < minPowerGapMs) {
            // Example: LAN closed 500 ms ago gives a sleep of 2000 - 500 = 1500 ms. The clock is
            // wall time, so if it has been set back the difference is taken as 0 and the wait
            // is minPowerGapMs.
            long toSleep = minPowerGapMs - s;
            if (LogUtil.isEnabled()) {
                LogUtil.debug(TAG, "现在打开网卡需要休眠ms-->" + toSleep);
            }
            SystemClock.sleep(toSleep);
        }
        // Power-up runs in the reverse order of stopNetcard: GPIO 129 on, the VBAT rail on, then
        // the openlan service. Every PowerMode row gives Pin129 a state that both activatePins and
        // deactivatePins skip, so only these two methods change that pin.
        GpioPin.Pin129.setValue(true);
        enableVbat();
        ShellExecutor.execute("start openlan");
    }

    @Override // com.ralvivan.BaseController
    public final void stopLookfor() {
        // Lookfor switches only Pin76, and Dmm switches that same pin on. Stopping Lookfor
        // therefore also cuts Pin76 for a powered Dmm.
        PowerMode.Lookfor.deactivatePins();
    }

    @Override // com.ralvivan.BaseController
    public final void startLookfor() {
        enableVbat();
        PowerMode.Lookfor.activatePins();
    }

    @Override // com.ralvivan.BaseController
    public final void powerOffDmm() {
        PowerMode.Dmm.deactivatePins();
    }

    @Override // com.ralvivan.BaseController
    public final void powerOnDmm() {
        PowerMode.Dmm.activatePins();
    }

    @Override // com.ralvivan.BaseController
    public final void powerOffRedLight() {
        PowerMode.RedLight.deactivatePins();
    }

    @Override // com.ralvivan.BaseController
    public final void redLightOn() {
        // RedLight's pattern changes only Pin77, so turning it on affects no pin of the other
        // modes.
        enableVbat();
        PowerMode.RedLight.activatePins();
    }

    @Override // com.ralvivan.BaseController
    public void initDevice() {
    }

    @Override // com.ralvivan.BaseController
    public boolean hasPrivateStorageFile() {
        // Answered from the current reading of the USB DC enable pin, which Fsm, Xdsl and Onu all
        // switch on.
        return isUsbDcEnabled();
    }

    @Override // com.ralvivan.BaseController
    public void powerOffFsm() {
        // GPIO80_CTL is a PowerRail and is absent from PowerMode's pin map, so it is set here by
        // hand: before activating the Fsm pattern and before deactivating it.
        PowerRail.GPIO80_CTL.setValue(false);
        PowerMode.Fsm.deactivatePins();
    }

    @Override // com.ralvivan.BaseController
    public void powerOnFsm() {
        PowerRail.GPIO80_CTL.setValue(true);
        PowerMode.Fsm.activatePins();
    }

    @Override // com.ralvivan.BaseController
    public void powerOffModem() {
        // Deactivating Xdsl switches off only PinUsbDcEn. Pin127 and Pin76, which activation
        // forced off, stay off.
        PowerMode.Xdsl.deactivatePins();
    }

    @Override // com.ralvivan.BaseController
    public void powerOnModem() {
        enableVbat();
        PowerMode.Xdsl.activatePins();
    }

    @Override // com.ralvivan.BaseController
    public void powerOffPon() {
        // Deactivating Pon switches off only Pin130, while activating it also forces Pin7 and
        // Pin127 off.
        PowerMode.Pon.deactivatePins();
    }

    @Override // com.ralvivan.BaseController
    public void powerOnPon() {
        enableVbat();
        PowerMode.Pon.activatePins();
    }

    @Override // com.ralvivan.BaseController
    public void registerOnuListener(DeviceController.OnuPinType pin) {
        // The pin argument is ignored. Onu's pattern switches only PinUsbDcEn, so register turns
        // that pin on and unregister turns it off, even while Fsm or Xdsl is powered.
        enableVbat();
        PowerMode.Onu.activatePins();
    }

    @Override // com.ralvivan.BaseController
    public void unregisterOnuListener(DeviceController.OnuPinType pin) {
        PowerMode.Onu.deactivatePins();
    }

    @Override // com.ralvivan.BaseController
    public Set<DeviceController.TestType> checkFunctionCollisions(DeviceController.TestType testType) {
        // getCompatibleFunctions reads no field of the constant it is called on, so the first
        // constant serves only as a handle and any other constant would give the same set.
        return PowerMode.values()[0].getCompatibleFunctions(testType);
    }

    /**
     * Each board GPIO line is controlled through its own /proc file. setValue writes on or off to
     * it, and isEnabled reads it back through readPinState.
     */
    public enum GpioPin implements BaseController.GpioPin {
        Pin7("/proc/gpio7_ctl"),
        Pin76("/proc/gpio76_ctl"),
        Pin77("/proc/gpio77_ctl"),
        Pin127("/proc/gpio127_ctl"),
        Pin129("/proc/gpio129_ctl"),
        Pin130("/proc/gpio130_ctl"),
        PinUsbDcEn("/proc/usb_dc_en");

        public final String identificationByName;

        GpioPin(String identificationByName) {
            this.identificationByName = identificationByName;
        }

        @Override // com.ralvivan.BaseController.GpioPin
        public void setValue(boolean enabled) {
            if (enabled) {
                ShellExecutor.execute("echo on > " + getIdentification());
            } else {
                ShellExecutor.execute("echo off > " + getIdentification());
            }
        }

        @Override // com.ralvivan.BaseController.GpioPin
        public String getIdentification() {
            return this.identificationByName;
        }

        @Override // com.ralvivan.BaseController.GpioPin
        public Boolean isEnabled() {
            return BaseController.readPinState(getIdentification());
        }
    }

    /**
     * Rails use the same on/off file writes as GpioPin, but they sit outside PowerMode's pin map,
     * so mode activation never touches them.
     */
    public enum PowerRail implements BaseController.GpioPin {
        VBAT_EN("/proc/vbat_en"),
        UART3_3V3_EN("/proc/uart3_3v3_en"),
        GPIO80_CTL("/proc/gpio80_ctl");

        public final String identificationByName;

        PowerRail(String identificationByName) {
            this.identificationByName = identificationByName;
        }

        @Override // com.ralvivan.BaseController.GpioPin
        public void setValue(boolean enabled) {
            if (enabled) {
                ShellExecutor.execute("echo on > " + getIdentification());
            } else {
                ShellExecutor.execute("echo off > " + getIdentification());
            }
        }

        @Override // com.ralvivan.BaseController.GpioPin
        public String getIdentification() {
            return this.identificationByName;
        }

        @Override // com.ralvivan.BaseController.GpioPin
        public Boolean isEnabled() {
            return BaseController.readPinState(getIdentification());
        }
    }

    public enum PowerMode {
        /**
         * Constructor arguments come in the order pin7, pin127, pin130, pin76, pinUsb, pin129,
         * pin77, not in GpioPin order. Example: the Fsm row gives l to Pin7 and PinUsbDcEn and o
         * to Pin127 and Pin130. activatePins then turns the first two on and the last two off, and
         * leaves Pin76, Pin77 and Pin129 alone.
         */
        Fsm(DeviceController.TestType.Fsm, BaseController.GpioPin.PinState.l, BaseController.GpioPin.PinState.o, BaseController.GpioPin.PinState.o, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.l, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x),
        Dmm(DeviceController.TestType.Dmm, BaseController.GpioPin.PinState.o, BaseController.GpioPin.PinState.l, BaseController.GpioPin.PinState.o, BaseController.GpioPin.PinState.l, BaseController.GpioPin.PinState.o, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x),
        Pon(DeviceController.TestType.Pon, BaseController.GpioPin.PinState.o, BaseController.GpioPin.PinState.o, BaseController.GpioPin.PinState.l, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x),
        Lookfor(DeviceController.TestType.Lookfor, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.l, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x),
        RedLight(DeviceController.TestType.RedLight, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.l),
        Xdsl(DeviceController.TestType.Xdsl, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.o, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.o, BaseController.GpioPin.PinState.l, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x),
        Onu(DeviceController.TestType.Onu, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.l, BaseController.GpioPin.PinState.x, BaseController.GpioPin.PinState.x);

        public final DeviceController.TestType powerType;
        /**
         * Holds the required state for each GpioPin constant and is filled in the constructor.
         */
        public final Map<GpioPin, BaseController.GpioPin.PinState> pinsStates = new HashMap();

        PowerMode(DeviceController.TestType powerType, BaseController.GpioPin.PinState pin7, BaseController.GpioPin.PinState pin127, BaseController.GpioPin.PinState pin130, BaseController.GpioPin.PinState pin76, BaseController.GpioPin.PinState pinUsb, BaseController.GpioPin.PinState pin129, BaseController.GpioPin.PinState pin77) {
            this.powerType = powerType;
            this.pinsStates.put(GpioPin.Pin7, pin7);
            this.pinsStates.put(GpioPin.Pin76, pin76);
            this.pinsStates.put(GpioPin.Pin77, pin77);
            this.pinsStates.put(GpioPin.Pin127, pin127);
            this.pinsStates.put(GpioPin.Pin129, pin129);
            this.pinsStates.put(GpioPin.Pin130, pin130);
            this.pinsStates.put(GpioPin.PinUsbDcEn, pinUsb);
            // Seven distinct keys are put in, so this check passes while GpioPin has seven
            // constants. Adding a pin without a matching put makes PowerMode fail to initialize.
            if (this.pinsStates.size() != GpioPin.values().length) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * The parameter order differs from the constructor. A mode matches only if each of its
         * seven entries accepts the given reading.
         */
        private final boolean matchesPinStates(boolean pin7, boolean pin76, boolean pin77, boolean pin127, boolean pin129, boolean pin130, boolean pinUsb) {
            return this.pinsStates.get(GpioPin.Pin7).matches(pin7) && this.pinsStates.get(GpioPin.Pin76).matches(pin76) && this.pinsStates.get(GpioPin.Pin77).matches(pin77) && this.pinsStates.get(GpioPin.Pin127).matches(pin127) && this.pinsStates.get(GpioPin.Pin129).matches(pin129) && this.pinsStates.get(GpioPin.Pin130).matches(pin130) && this.pinsStates.get(GpioPin.PinUsbDcEn).matches(pinUsb);
        }

        /**
         * The result depends only on the readings passed in, not on this constant. When both Dmm
         * and Lookfor match, Lookfor is dropped so that Dmm is reported alone.
         */
        private final Set<PowerMode> collectMatching(boolean pin7, boolean pin76, boolean pin77, boolean pin127, boolean pin129, boolean pin130, boolean usb) {
            Set<PowerMode> modes = new HashSet<>();
            PowerMode[] allModes = values();
            for (PowerMode powerMode : allModes) {
                if (powerMode.matchesPinStates(pin7, pin76, pin77, pin127, pin129, pin130, usb)) {
                    modes.add(powerMode);
                }
            }
            if (modes.contains(Dmm) && modes.contains(Lookfor)) {
                modes.remove(Lookfor);
            }
            return Collections.unmodifiableSet(modes);
        }

        private final Set<PowerMode> getActiveModes() {
            // Reads all seven pins at call time, so the result reflects the live hardware and not
            // which power methods were called. Each Boolean is unboxed, so a null reading throws
            // NullPointerException.
            return Collections.unmodifiableSet(collectMatching(GpioPin.Pin7.isEnabled().booleanValue(), GpioPin.Pin76.isEnabled().booleanValue(), GpioPin.Pin77.isEnabled().booleanValue(), GpioPin.Pin127.isEnabled().booleanValue(), GpioPin.Pin129.isEnabled().booleanValue(), GpioPin.Pin130.isEnabled().booleanValue(), GpioPin.PinUsbDcEn.isEnabled().booleanValue()));
        }

        private boolean isCompatibleWith(PowerMode powerMode) {
            // The outer get never returns null, because getRelationMap makes a map for every
            // TestType. A missing pair counts as incompatible, a stored false (flag 0) means
            // compatible, and true (flag 1) means not. Example: Pon with Dmm is false, so they are
            // compatible; Pon with Fsm is true, so they are not; a mode with itself has no entry.
            Boolean b = PowerRelation.getRelationMap().get(this.powerType).get(powerMode.powerType);
            if (b == null) {
                return false;
            }
            return !b.booleanValue();
        }

        public Set<DeviceController.TestType> getCompatibleFunctions(DeviceController.TestType powerType) {
            // Each TestType belongs to at most one PowerMode, so tmodes holds zero or one mode.
            // When it is empty the result is empty.
            HashSet<PowerMode> tmodes = new HashSet<>();
            PowerMode[] allModes = values();
            for (PowerMode powerMode : allModes) {
                if (powerMode.powerType == powerType) {
                    tmodes.add(powerMode);
                }
            }
            // Holds the modes currently active according to the pins, each of which is checked
            // against the requested mode.
            Set<PowerMode> incompatibleModes = new HashSet<>(getActiveModes());
            Set<DeviceController.TestType> compatibles = new HashSet<>();
            for (PowerMode currentMode : incompatibleModes) {
                for (PowerMode targetMode : tmodes) {
                    if (currentMode.isCompatibleWith(targetMode)) {
                        // The active mode's type is added, not the requested one. Example:
                        // requesting Dmm while Pon is active finds a false relation between Pon
                        // and Dmm, so Pon is added.
                        compatibles.add(currentMode.powerType);
                    }
                }
            }
            // Applies the same rule as collectMatching, keeping Dmm over Lookfor, to the returned
            // types.
            if (compatibles.contains(DeviceController.TestType.Dmm) && compatibles.contains(DeviceController.TestType.Lookfor)) {
                compatibles.remove(DeviceController.TestType.Lookfor);
            }
            return Collections.unmodifiableSet(compatibles);
        }

        /**
         * Switches off only the pins this mode maps to l. Pins mapped to o stay as activation left
         * them, and the rest are untouched. Pins shared with other modes go off regardless of
         * those modes.
         */
        public void deactivatePins() {
            for (GpioPin gpioPin : GpioPin.values()) {
                if (this.pinsStates.get(gpioPin) == BaseController.GpioPin.PinState.l) {
                    gpioPin.setValue(false);
                }
            }
        }

        /**
         * Writes run in GpioPin declaration order: on for each pin mapped to l, off for each pin
         * mapped to o, and no write for any other state.
         */
        public void activatePins() {
            for (GpioPin gpioPin : GpioPin.values()) {
                BaseController.GpioPin.PinState state = this.pinsStates.get(gpioPin);
                if (state == BaseController.GpioPin.PinState.l) {
                    gpioPin.setValue(true);
                } else if (state == BaseController.GpioPin.PinState.o) {
                    gpioPin.setValue(false);
                }
            }
        }

        public enum PowerRelation {
            /**
             * Each row gives one function's flags against the types in getRelationMap's fixed
             * order Onu, Xdsl, RedLight, Lookfor, Pon, Dmm, Fsm. Only 0 and 1 create an entry; 8
             * and -1 give none.
             */
            P1(DeviceController.TestType.Fsm, 8, 8, 8, 8, 8, 8, -1),
            P2(DeviceController.TestType.Dmm, 8, 8, 8, 8, 8, -1, 1),
            P3(DeviceController.TestType.Pon, 8, 8, 8, 8, -1, 0, 1),
            P4(DeviceController.TestType.Lookfor, 8, 8, 8, -1, 1, 0, 1),
            P5(DeviceController.TestType.RedLight, 8, 8, -1, 1, 1, 1, 1),
            P6(DeviceController.TestType.Xdsl, 8, -1, 1, 0, 1, 0, 0),
            P7(DeviceController.TestType.Onu, -1, -1, 1, 1, 1, 1, 0);

            /**
             * Cache of relations stored in both directions. In this code only getRelationMap fills
             * it.
             */
            public static final HashMap<DeviceController.TestType, HashMap<DeviceController.TestType, Boolean>> info = new HashMap<>();
            public final DeviceController.TestType function;
            public final int[] flags;

            PowerRelation(DeviceController.TestType function, int... flags) {
                this.function = function;
                this.flags = flags;
            }

            public static final synchronized HashMap<DeviceController.TestType, HashMap<DeviceController.TestType, Boolean>> getRelationMap() {
                // The Onu entry serves as the built marker. The first call creates a map for every
                // TestType, so later calls go straight to the return, and synchronization keeps
                // two first calls from building the map at once.
                if (info.get(DeviceController.TestType.Onu) == null) {
                    // Index i of every flags array refers to types[i], so this order has to match
                    // the column order of the rows above.
                    DeviceController.TestType[] types = {DeviceController.TestType.Onu, DeviceController.TestType.Xdsl, DeviceController.TestType.RedLight, DeviceController.TestType.Lookfor, DeviceController.TestType.Pon, DeviceController.TestType.Dmm, DeviceController.TestType.Fsm};
                    for (DeviceController.TestType i : DeviceController.TestType.values()) {
                        info.put(i, new HashMap<>());
                    }
                    PowerRelation[] relations = values();
                    for (PowerRelation powerPair : relations) {
                        DeviceController.TestType src = powerPair.function;
                        int[] flags = powerPair.flags;
                        for (int index = 0; index < flags.length; index++) {
                            // only 0 and 1 define a relation, stored in both directions
                            Boolean b = null;
                            if (flags[index] == 0) {
                                b = false;
                            } else if (flags[index] == 1) {
                                b = true;
                            }
                            if (b != null) {
                                // Example: P3 (Pon) has 0 at index 5 and 1 at index 6, so Pon with
                                // Dmm becomes false and Pon with Fsm becomes true, in both
                                // directions. A later row naming the same pair would overwrite
                                // both entries.
                                info.get(src).put(types[index], b);
                                info.get(types[index]).put(src, b);
                            }
                        }
                    }
                }
                return info;
            }
        }
    }
}
