/*
 * Turns the handset's Wi-Fi radio on or off and reads whether it is enabled, through the
 * WifiManager of the application context, and returns the manager's own booleans to StWifiManager
 * callers.
 */
package com.ralvivan;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ralvivan.support.openapi.StWifiManager;

/**
 * Switches the handset's Wi-Fi radio through WifiManager.
 */
public final class WifiController implements StWifiManager.IWifiSwitch {
    private final WifiManager wifiManager;

    private WifiController(Context context) {
        // The manager comes from the application context, so it is not tied to the caller's
        // context.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Builds a new controller on every call; nothing is cached.
     */
    public static WifiController getInstance(Context context) {
        return new WifiController(context);
    }

    @Override
    public boolean openWifi() {
        return wifiManager.setWifiEnabled(true);
    }

    @Override
    public boolean closeWifi() {
        return wifiManager.setWifiEnabled(false);
    }

    @Override
    public boolean checkWifiState() {
        return wifiManager.isWifiEnabled();
    }
}
