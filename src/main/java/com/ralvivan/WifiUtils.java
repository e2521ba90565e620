package com.ralvivan;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Wi-Fi helpers of the handset: is it on a given SSID, and joining one.
 */
public class WifiUtils {

    public static String tag = "WifiUtils";

    public static void setTag(Context context, String tag) {
        WifiUtils.tag = tag;
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Whether the current Wi-Fi connection is to ssid (the system reports SSIDs in quotes). */
    public static boolean isSsidConnected(Context context, String ssid) {
        WifiInfo info = wifiManager(context).getConnectionInfo();
        return info != null && ssid != null && ("\"" + ssid + "\"").equals(info.getSSID());
    }

    /** Whether Wi-Fi is on and connected to ssid. */
    public static boolean isWifiConnected(Context context, String ssid) {
        return wifiManager(context).isWifiEnabled() && isSsidConnected(context, ssid);
    }

    /** Joins ssid with the given cipher; true when already on it or the network was enabled. */
    public static boolean connectWifi(Context context, String ssid, String password, WifiCipher type) {
        if (isSsidConnected(context, ssid)) {
            return true;
        }
        WifiManager wm = wifiManager(context);
        if (!wm.isWifiEnabled()) {
            wm.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiCipher.WIFICIPHER_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (type == WifiCipher.WIFICIPHER_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int id = wm.addNetwork(config);
        Log.i(tag, "connect " + ssid + " as network " + id);
        return id != -1 && wm.enableNetwork(id, true);
    }

    public enum WifiCipher {
        WIFICIPHER_INVALID, WIFICIPHER_WPA, WIFICIPHER_WEP, WIFICIPHER_NOPASS
    }
}
