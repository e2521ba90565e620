/*
 * Defines the operations the app uses to drive one device's hardware: power switching for test
 * modules (Pon, cable tester, Dmm, Fsm, telephone, Onu, modem, impedance, Tdr, red light, GPIO),
 * PPPoE dialing and its state, serial port paths and baud rate, netcard and DHCP control, and
 * private storage checks. DevicePlatformStub gives a default for most operations. A concrete
 * platform overrides only what its hardware supports, and calling anything else fails with
 * IllegalAccessError.
 */
package com.ralvivan;

import android.content.Context;

import java.io.File;
import java.util.Set;

public interface DevicePlatform {
    /**
     * Every method here either throws IllegalAccessError naming the unsupported call, does
     * nothing, or returns a fixed value, so a subclass need override only the features its device
     * has. getModelName, initDevice, resetDevice and getDeviceState get no default, so each
     * concrete subclass must implement them. IllegalAccessError is an Error, not an Exception, so
     * a caller's catch (Exception e) will not stop it.
     */
    abstract class DevicePlatformStub implements DevicePlatform {
        @Override
        public void startNetcard() {
            throw new IllegalAccessError(
                    "platform error: invalid call  startNetcard");
        }

        @Override
        public void stopNetcard() {
            throw new IllegalAccessError(
                    "platform error: invalid call  stopNetcard");
        }

        /**
         * Defaults to false rather than throwing, so a platform that does not override it is
         * reported as not ready instead of failing.
         */
        @Override
        public boolean isReady() {
            return false;
        }

        /**
         * A no-op default, like releaseResources and clearState, so these may be called on any
         * platform without overriding.
         */
        @Override
        public void initContext(Context context) {
        }

        @Override
        public void releaseResources() {

        }

        /**
         * Throws rather than returning an empty set, so a caller asking for collisions fails on
         * any platform that does not override it.
         */
        @Override
        public Set<DeviceController.TestType> checkFunctionCollisions(
                DeviceController.TestType current) {
            throw new IllegalAccessError(
                    "platform error: invalid call  checkCurrentFunctionsCollisionWith");
        }

        /**
         * The four private-storage checks throw with identical message text, so only the stack
         * trace shows which one was called.
         */
        @Override
        public boolean isPrivateStorageAvailable(Context context) {
            throw new IllegalAccessError(
                    "platform error: invalid call  getPrivateStoargeArea");
        }

        @Override
        public boolean hasPrivateStorage(Context context) {
            throw new IllegalAccessError(
                    "platform error: invalid call  getPrivateStoargeArea");
        }

        @Override
        public boolean checkPrivateStorageArea(Context context) {
            throw new IllegalAccessError(
                    "platform error: invalid call  getPrivateStoargeArea");
        }

        /**
         * Returns a fixed path under the root instead of throwing, so callers always get a File;
         * nothing here creates that file.
         */
        @Override
        public File getPrivateFile() {
            return new File("/noneFileInThisPath");
        }

        @Override
        public boolean hasPrivateStorageFile() {
            throw new IllegalAccessError(
                    "platform error: invalid call  getPrivateStoargeArea");
        }

        @Override
        public boolean isScreenActionNeeded() {
            throw new IllegalAccessError(
                    "platform error: invalid call  isNeedDealWithScreenAction");
        }

        @Override
        public void clearState() {
        }

        /**
         * Power switches come in on/off pairs whose defaults both throw, so a subclass that
         * overrides only the on half still fails when the module is switched off.
         */
        @Override
        public void powerOnCableTester() {
            throw new IllegalAccessError(
                    "platform error: invalid call  cableTesterOn");
        }

        @Override
        public void powerOffCableTester() {
            throw new IllegalAccessError(
                    "platform error: invalid call  cableTesterOff");
        }

        @Override
        public void powerOnPon() {
            throw new IllegalAccessError(
                    "platform error: invalid call  ponPowerOn");
        }

        @Override
        public void powerOffPon() {
            throw new IllegalAccessError(
                    "platform error: invalid call  ponPowerOff");
        }

        @Override
        public void powerOnDmm() {
            throw new IllegalAccessError(
                    "platform error: invalid call  dmmPowerOn");
        }

        @Override
        public void powerOffDmm() {
            throw new IllegalAccessError(
                    "platform error: invalid call  dmmPowerOff");
        }

        @Override
        public void powerOnFsm() {
            throw new IllegalAccessError(
                    "platform error: invalid call  fsmPowerOn");
        }

        @Override
        public void powerOffFsm() {
            throw new IllegalAccessError(
                    "platform error: invalid call  fsmPowerOff");
        }

        /**
         * Two power-on variants share the single telephoneOff below.
         */
        @Override
        public void powerOnTelephone0() {
            throw new IllegalAccessError(
                    "platform error: invalid call  telephoneOn0");
        }

        @Override
        public void powerOnTelephone1() {
            throw new IllegalAccessError(
                    "platform error: invalid call  telephoneOn1");
        }

        @Override
        public void telephoneOff() {
            throw new IllegalAccessError(
                    "platform error: invalid call  telephoneOff");
        }

        @Override
        public void redLightOn() {
            throw new IllegalAccessError(
                    "platform error: invalid call  redLightOn");
        }

        @Override
        public void powerOnOnu() {
            throw new IllegalAccessError(
                    "platform error: invalid call  onuPowerOn");
        }

        @Override
        public void powerOffOnu() {
            throw new IllegalAccessError(
                    "platform error: invalid call  onuPowerOff");
        }

        @Override
        public void startPppoeDial() {
            throw new IllegalAccessError(
                    "platform error: invalid call  startPPPoEDial");
        }

        /**
         * The credentialed dial returns an int and shares startPppoeDial's message, so the message
         * alone does not tell the two apart.
         */
        @Override
        public int startPppoeDialWith(String account, String password) {
            throw new IllegalAccessError("platform error: invalid call  startPPPoEDial");
        }

        @Override
        public void stopPppoeDial() {
            throw new IllegalAccessError(
                    "platform error: invalid call  stopPPPoEDial");
        }

        @Override
        public int checkPppoeState() {
            throw new IllegalAccessError(
                    "platform error: invalid call  checkPPPoEState");
        }

        @Override
        public String[] getPppoeCredentials() {
            throw new IllegalAccessError(
                    "platform error: invalid call  getPppoeUserNameAndPassword");
        }

        @Override
        public void setPppoeParams(String account, String password) {
            throw new IllegalAccessError(
                    "platform error: invalid call  setPPPoEParams");
        }

        @Override
        public int getPppoeError() {
            throw new IllegalAccessError(
                    "platform error: invalid call  getPPPoEError");
        }

        /**
         * Serial port paths and the telephone baud rate have no usable default; a platform
         * exposing these ports must supply them.
         */
        @Override
        public String getTelephoneSerialPortPath() {
            throw new IllegalAccessError(
                    "platform error: invalid call  telephoneSerialPortPath");
        }

        @Override
        public String getPonSerialPortPath() {
            throw new IllegalAccessError(
                    "platform error: invalid call  ponSerialPortPath");
        }

        @Override
        public String getCableTesterSerialPortPath() {
            throw new IllegalAccessError(
                    "platform error: invalid call  cableTesterSerialPortPath");
        }

        @Override
        public boolean isTelephoneMicPowerNeeded() {
            throw new IllegalAccessError(
                    "platform error: invalid call  isTelephoneMicNeedPowerOn");
        }

        @Override
        public int getTelephoneBaudRate() {
            throw new IllegalAccessError(
                    "platform error: invalid call  telephoneBaudRate");
        }

        @Override
        public void impedancePowerOn() {
            throw new IllegalAccessError(
                    "platform error: invalid call  impedancePowerOn");
        }

        @Override
        public void powerOffImpedance() {
            throw new IllegalAccessError(
                    "platform error: invalid call  impedancePowerOff");
        }

        @Override
        public void powerOnModem() {
            throw new IllegalAccessError(
                    "platform error: invalid call  modemPowerOn");
        }

        @Override
        public void powerOffModem() {
            throw new IllegalAccessError(
                    "platform error: invalid call  modemPowerOff");
        }

        @Override
        public DeviceController.BarcodeScanner getBarcodeScannerHandle() {
            throw new IllegalAccessError("platform error: invalid call  getBarcodeScannerHandle");
        }

        @Override
        public void startLookfor() {
            throw new IllegalAccessError("platform error: invalid call  lookforOn");
        }

        @Override
        public void stopLookfor() {
            throw new IllegalAccessError("platform error: invalid call  lookforOff");
        }

        @Override
        public void startDhcp() {
            throw new IllegalAccessError("platform error: invalid call  startDHCP");
        }

        @Override
        public void setPppoePicState(Context context, boolean isRightSwitchStateInPPPoETest) {
            throw new IllegalAccessError("platform error: invalid call  pppoePicState");
        }

        @Override
        public void setNetcardPicState(Context context, boolean if_open) {
            throw new IllegalAccessError("platform error: invalid call  netcardPicState");
        }

        @Override
        public void powerOffRedLight() {
            throw new IllegalAccessError("platform error: invalid call  redLightOff");
        }

        /**
         * Shares its message with powerOnOnu, as unregisterOnuListener does with powerOffOnu, so
         * the message alone does not separate listener calls from power calls.
         */
        @Override
        public void registerOnuListener(DeviceController.OnuPinType type) {
            throw new IllegalAccessError("platform error: invalid call  onuPowerOn");
        }

        @Override
        public void unregisterOnuListener(DeviceController.OnuPinType type) {
            throw new IllegalAccessError("platform error: invalid call  onuPowerOff");
        }

        @Override
        public boolean isEth0Powered() {
            throw new IllegalAccessError("platform error: invalid call  checkEth0Powered");
        }

        @Override
        public void gpioCpu2On() {
            throw new IllegalAccessError(
                    "platform error: invalid call  gpioCpu2On");
        }

        @Override
        public void powerOffGpioCpu2() {
            throw new IllegalAccessError(
                    "platform error: invalid call  gpioCpu2Off");
        }

        /**
         * One method with a flag covers both states of Tdr power, unlike the paired on/off methods
         * above.
         */
        @Override
        public void setTdrPower(boolean on) {
            throw new IllegalAccessError(
                    "platform error: invalid call  tdrPower");
        }
    }

    void initContext(Context context);

    /**
     * The stub has no default for this, so every concrete platform supplies its model name itself.
     */
    String getModelName();

    void releaseResources();

    /**
     * Takes the test type about to run and returns a set of test types; the stub's default throws,
     * so only overriding platforms answer.
     */
    Set<DeviceController.TestType> checkFunctionCollisions(DeviceController.TestType current);

    boolean isReady();

    boolean hasPrivateStorage(Context context);

    boolean isPrivateStorageAvailable(Context context);

    boolean checkPrivateStorageArea(Context context);

    /**
     * Callers can get a File here even on platforms without private storage, since the stub
     * returns a fixed path; a null check alone does not detect support.
     */
    File getPrivateFile();

    boolean hasPrivateStorageFile();

    boolean isScreenActionNeeded();

    void clearState();

    /**
     * initDevice, resetDevice and getDeviceState have no stub default either.
     */
    void initDevice();

    void resetDevice();

    /**
     * Returns an int whose values are set by each implementing platform.
     */
    int getDeviceState();

    void powerOnPon();

    void powerOffPon();

    void powerOnCableTester();

    void powerOffCableTester();

    void powerOnDmm();

    void powerOffDmm();

    void powerOnTelephone0();

    void powerOnTelephone1();

    void telephoneOff();

    void redLightOn();

    void powerOnOnu();

    void powerOffOnu();

    void startPppoeDial();
    void stopPppoeDial();
    void startNetcard();
    void stopNetcard();
    /**
     * Dials with the given credentials and returns an int; startPppoeDial takes none and returns
     * nothing.
     */
    int startPppoeDialWith(String account, String password);

    // 获取 pppoe 拨号过程中的是否出错，及错误码
    int checkPppoeState();

    /**
     * Returns a String array; the element order is set by the implementing platform.
     */
    String[] getPppoeCredentials();

    // 选择 pppoe 拨号时需设置 拨号信息
    void setPppoeParams(String account, String password);

    /**
     * A second int status for PPPoE beside checkPppoeState; its codes are set by the implementing
     * platform.
     */
    int getPppoeError();

    void powerOffFsm();

    void powerOnFsm();

    String getTelephoneSerialPortPath();

    String getPonSerialPortPath();

    String getCableTesterSerialPortPath();

    boolean isTelephoneMicPowerNeeded();

    int getTelephoneBaudRate();

    void impedancePowerOn();

    void powerOffImpedance();

    void powerOnModem();

    void powerOffModem();

    /**
     * Returns a DeviceController.BarcodeScanner handle; the stub throws rather than returning
     * null.
     */
    DeviceController.BarcodeScanner getBarcodeScannerHandle();

    void startLookfor();
    void stopLookfor();
    void startDhcp();

    /**
     * setPppoePicState and setNetcardPicState take a Context on each call as well as a boolean
     * state.
     */
    void setPppoePicState(Context context, boolean isRightSwitchStateInPPPoETest);

    void setNetcardPicState(Context context, boolean if_open);

    void powerOffRedLight();

    void registerOnuListener(DeviceController.OnuPinType type);

    void unregisterOnuListener(DeviceController.OnuPinType type);

    boolean isEth0Powered();

    void gpioCpu2On();
    void powerOffGpioCpu2();

    void setTdrPower(boolean on);
}
