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
     * @param args BoxBt: the box's Bluetooth MAC.
     */
    public static ChannelHelper create(Context context, ONUHelper.Platform platform, String... args) {
        switch (platform) {
            case BoxBt:
                return new BluetoothOnuHelper(context, args);
            default:
                throw new IllegalStateException("can't run on this platform: " + platform);
        }
    }
}
