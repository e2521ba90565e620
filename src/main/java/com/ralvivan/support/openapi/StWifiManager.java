/*
 * Static entry points that fetch a WifiController for the given context on every call and return
 * its result for opening, closing and checking Wi-Fi; IWifiSwitch declares the same three
 * operations.
 */
package com.ralvivan.support.openapi;

import android.content.Context;

import com.ralvivan.WifiController;

public class StWifiManager {
    public static boolean openWifi(Context context) {
        return WifiController.getInstance(context).openWifi();
    }

    public static boolean closeWifi(Context context) {
        return WifiController.getInstance(context).closeWifi();
    }

    public static boolean checkWifiState(Context context) {
        return WifiController.getInstance(context).checkWifiState();
    }

    public interface IWifiSwitch {
        boolean openWifi();

        boolean closeWifi();

        boolean checkWifiState();

    }
}
