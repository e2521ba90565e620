package com.ralvivan;

/**
 * Wi-Fi helpers of the handset.
 */
public class WifiUtils {

    public enum WifiCipher {
        WIFICIPHER_INVALID, WIFICIPHER_WPA, WIFICIPHER_WEP, WIFICIPHER_NOPASS
    }
}
