package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.ONUHelper;

/**
 * Picks the ChannelHelper of the platform ONUHelper runs on.
 */
public final class ChannelHelperFactory {
    private ChannelHelperFactory() {
    }

    /**
     * @param args BoxBt: the box's Bluetooth MAC; BoxWifi: none, the box connects to
     *             WifiBoxPdaManager.port.
     */
    public static ChannelHelper create(Context context, ONUHelper.Platform platform, String... args) {
        switch (platform) {
            case BoxBt:
                return new BluetoothOnuHelper(context, args);
            case BoxWifi:
                return new BluetoothOnuHelper(context, WifiBoxConnection.getInstance());
            default:
                // Pda: nothing in the code reaches the handheld's own ONU (no address, no protocol).
                throw new IllegalStateException("can't run on this platform: " + platform);
        }
    }
}
