/*
 * Gives callers static entry points for driving a Wi-Fi 6 box through Wifi6Prepare, and reports
 * most outcomes as a boolean. openWifi6Box and stopWifi6Box build instances for the WifiBox2Cherry
 * process, while initWifiBox builds one for WifiBox2Pda. setCallBack, destroyWifiBox, scanAp and
 * connectAp act on the stored instance and return false when none exists. The init, destroy, scan
 * and connect calls take a WifiBoxUiCallback, whose report methods carry an int state and, for
 * some, an info string. A false return from a create path means Wifi6Prepare.create threw
 * IOException, whose stack trace is printed.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.JsonKey;
import com.ralvivan.Wifi6Prepare;

import java.io.IOException;
import java.io.Serializable;

/**
 * Static facade over one shared Wifi6Prepare instance. The open and init calls each replace it;
 * the other calls reuse whichever instance was stored last.
 */
public class Wifi6BoxOperApi {

    /**
     * Public and static with no synchronization, so every caller shares the same reference. It
     * stays null until openWifi6Box or initWifiBox creates an instance, and a failed create leaves
     * the previous value in place.
     */
    public static Wifi6Prepare wifi6SetApiPrepare;


    /**
     * 打开wifi6盒子
     */
    public static boolean openWifi6Box() {
        try {
            // If this throws IOException, the assignment never happens, so the field keeps its
            // earlier value and the method returns false.
            wifi6SetApiPrepare = Wifi6Prepare.create(SuperModuleConst.ProcessEnum.WifiBox2Cherry);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // After a successful create, the result reflects only this openWifi6Box call on the new
        // instance.
        return wifi6SetApiPrepare.openWifi6Box();
    }


    /**
     * 开启wifi6盒子服务
     */
    public static boolean initWifiBox(WifiBoxUiCallback wifiBoxUiCallback) {
        try {
            wifi6SetApiPrepare = Wifi6Prepare.create(SuperModuleConst.ProcessEnum.WifiBox2Pda);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Returns true as soon as the call is handed over; how initialisation ends is reported
        // through initWifiBoxReport on the callback.
        wifi6SetApiPrepare.initWifiBox(wifiBoxUiCallback);
        return true;
    }


    /**
     * Replaces the callback on whichever instance was stored last. False means neither open nor
     * init has stored one yet.
     */
    public static boolean setCallBack(WifiBoxUiCallback wifiBoxUiCallback) {
        if (wifi6SetApiPrepare != null) {
            wifi6SetApiPrepare.setCallBack(wifiBoxUiCallback);
            return true;
        }
        return false;
    }


    /**
     * 关闭wifi6盒子
     */
    public static boolean stopWifi6Box() {
        // Stopping builds its own WifiBox2Cherry instance; the shared field keeps the instance
        // from initWifiBox, which destroyWifiBox needs.
        Wifi6Prepare cherryPrepare;
        try {
            cherryPrepare = Wifi6Prepare.create(SuperModuleConst.ProcessEnum.WifiBox2Cherry);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The temporary instance is discarded after this call, and only its boolean result is
        // returned.
        return cherryPrepare.stopWifi6Box();
    }


    /**
     * 关闭wifi6服务
     */
    public static boolean destroyWifiBox(int destroyTime, WifiBoxUiCallback destroyWifiBoxCallBack) {
        if (wifi6SetApiPrepare != null) {
            // destroyTime is passed through unchanged. The field is not cleared afterwards, so
            // later calls still reach this instance.
            wifi6SetApiPrepare.destroyWifiBox(destroyTime,destroyWifiBoxCallBack);
            return true;
        } else {
            return false;
        }

    }


    /**
     * 扫描AP热点
     */
    public static boolean scanAp(WifiBoxUiCallback wifiBoxUiCallback) {
        if (wifi6SetApiPrepare != null) {
            // True here only means the scan was requested; results are delivered through
            // scanApReport.
            wifi6SetApiPrepare.scanAp(wifiBoxUiCallback);
        } else {
            return false;
        }
        return true;
    }


    /**
     * 连接热点
     */
    public static boolean connectAp(ApBean apBean, WifiBoxUiCallback wifiBoxUiCallback) {
        if (wifi6SetApiPrepare != null) {
            // apBean is passed as given, without checking any of its fields.
            wifi6SetApiPrepare.connectAp(apBean, wifiBoxUiCallback);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Implementations receive the outcome of each operation. The int state values are not
     * interpreted anywhere in this class.
     */
    public static abstract class WifiBoxUiCallback {

        public abstract void initWifiBoxReport(int state);

        public abstract void destroyWifiBoxReport(int state);

        public abstract void scanApReport(int state, String info);

        public abstract void connectApReport(int state, String info);

        public abstract void reportState(int state, String info);
    }

    /**
     * Serializable holder for one access point. Each JsonKey carries the same name as its field,
     * and every value, including frequency and channel, is kept as a String.
     */
    public static class ApBean implements Serializable {


        @JsonKey("apEssid")
        public String apEssid;

        @JsonKey("apPassword")
        public String apPassword;

        @JsonKey("apSecurityPolicy")
        public String apSecurityPolicy;

        @JsonKey("apFrequency")
        public String apFrequency;


        @JsonKey("apMac")
        public String apMac;

        @JsonKey("apChannel")
        public String apChannel;


        public String getApEssid() {
            return apEssid;
        }

        public void setApEssid(String apEssid) {
            this.apEssid = apEssid;
        }

        public String getApPassword() {
            return apPassword;
        }

        public void setApPassword(String apPassword) {
            this.apPassword = apPassword;
        }

        public String getApSecurityPolicy() {
            return apSecurityPolicy;
        }

        public void setApSecurityPolicy(String apSecurityPolicy) {
            this.apSecurityPolicy = apSecurityPolicy;
        }

        public String getApFrequency() {
            return apFrequency;
        }

        public void setApFrequency(String apFrequency) {
            this.apFrequency = apFrequency;
        }

        public String getApMac() {
            return apMac;
        }

        public void setApMac(String apMac) {
            this.apMac = apMac;
        }

        public String getApChannel() {
            return apChannel;
        }

        public void setApChannel(String apChannel) {
            this.apChannel = apChannel;
        }

        @Override
        public String toString() {
            // Prints all six fields in declaration order under the label ApConnectBean.
            return "ApConnectBean{" +
                    "apEssid='" + apEssid + '\'' +
                    ", apPassword='" + apPassword + '\'' +
                    ", apSecurityPolicy='" + apSecurityPolicy + '\'' +
                    ", apFrequency='" + apFrequency + '\'' +
                    ", apMac='" + apMac + '\'' +
                    ", apChannel='" + apChannel + '\'' +
                    '}';
        }

    }


}
