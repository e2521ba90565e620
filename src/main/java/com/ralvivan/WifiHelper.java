/*
 * Static helpers for access point and Wi-Fi setup. The stored SSID, password and cipher feed the
 * connection checks. Most calls get a fresh data task from module and act on it. In the
 * SpeedTestAPBox process, the net-test and config calls go through a BaseSpeedTestManager created
 * for that process, and a creation failure ends the call early.
 */
package com.ralvivan;

import android.content.Context;
import android.os.Build;

import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import java.io.IOException;

public class WifiHelper extends HeartBeatHelper {

    /**
     * Replaced by a new data task in each call that uses it, so it holds the task from the most
     * recent call.
     */
    public static NetSetController api;

    /**
     * Credentials shared by all connection checks; the SSID starts empty.
     */
    public static String ssid = "";
    public static String password = "";
    public static String macAddress = "00:05:29:00:00:00";
    /**
     * By default the network is treated as having no password.
     */
    public static WifiUtils.WifiCipher cipherType = WifiUtils.WifiCipher.WIFICIPHER_NOPASS;
    public static void release() {
        api = module.createDataTask();
        // Calls close5G on a newly created data task.
        api.close5G();

    }

    public static boolean isReady() throws InterruptedException {
        api = module.createDataTask();
        // Returns the result of closeAp on a newly created data task.
        return api.closeAp();

    }

    public static boolean isConnectedToWifi(Context context) {
        // From API level Q only checks whether the stored SSID is connected; older levels try to
        // connect with the stored password and cipher, and return that outcome.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return WifiUtils.isSsidConnected(context, ssid);

        } else {
            return WifiUtils.connectWifi(context, ssid, password, cipherType);

        }
    }
    public static boolean isNotConnected(Context context) {
        // Sets a tag on the context before checking the stored SSID.
        WifiUtils.setTag(context, "ST116");
        return !WifiUtils.isWifiConnected(context, ssid);
    }

    public static void setNetResultCallback(SuperModuleNetSetOpenApi.NetResultInfoUiCallback arg0) {
        api = module.createDataTask();
        api.queryRemoteApConnectDetail(arg0);

    }

    public static String getSsid() {
        return ssid;
    }

    public static void startNetTest(SuperModuleNetSetOpenApi.NetResultInfoUiCallback arg0) {
        // In the SpeedTestAPBox process, the call goes to the speed-test manager of that process
        // (made on first use). Every other process goes through the shared controller.
        if (SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.SpeedTestAPBox){

            // If the manager cannot be created, the stack trace is printed and the callback
            // receives nothing.
            BaseSpeedTestManager manager = null;
            try {
                manager = BaseSpeedTestManager.create(SuperModuleConst.currentProcess);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            manager.getRemoteApConnectState(arg0);
        }else {
            api = module.createDataTask();
            api.queryRemoteApConnectState(arg0);
        }

    }

    public static boolean isWifiConnected(Context context) {
        return WifiUtils.isWifiConnected(context, ssid);
    }


    public static boolean checkStatus() throws InterruptedException {
        api = module.createDataTask();
        // Returns the result of openAp on a newly created data task.
        return api.openAp();

    }


    public static void stopNetTest(SuperModuleNetSetOpenApi.NetResultInfoUiCallback arg0) {
        // The same process split applies: the SpeedTestAPBox process scans through its manager,
        // other processes through a data task.
        if (SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.SpeedTestAPBox){

            BaseSpeedTestManager manager = null;
            try {
                manager = BaseSpeedTestManager.create(SuperModuleConst.currentProcess);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            manager.scanRemoteAp(arg0);
        }else {
            api = module.createDataTask();
            api.scanRemoteAp(arg0);
        }


    }
    public static boolean startConfigTest(SuperModuleNetSetOpenApi.BaseNetconfigurate arg0,
            SuperModuleNetSetOpenApi.NetResultInfoUiCallback arg1) {
        if (SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.SpeedTestAPBox){

            BaseSpeedTestManager manager = null;
            try {
                // Passes the enum constant directly, which equals currentProcess in this branch.
                manager = BaseSpeedTestManager.create(SuperModuleConst.ProcessEnum.SpeedTestAPBox);
            } catch (IOException e) {
                e.printStackTrace();
                // Manager creation failure is reported as false without applying the config.
                return false;
            }

            return manager.configureNetworkWithCallback(arg0,arg1);
        }else {
            api = module.createDataTask();
            // Returns whatever setNetworkConfig reports for the given config and callback.
            return api.setNetworkConfig(arg0,arg1);
        }
    }

}
