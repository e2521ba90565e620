package com.ralvivan;

import android.os.Build;

/**
 * Which RFCOMM socket a device can open.
 */
public final class BluetoothCompat {
    /**
     * createRfcommSocketToServiceRecord (the secure, paired socket) came with API 5; before that
     * only the insecure socket is used.
     */
    public static boolean isSecureSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }
}
