/*
 * Reads WLan_Common WPSEnable through tcapi. The value means on only when it is exactly "1", and
 * anything else reads as off.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * Whether WPS is on.
 */
public final class WlanWpsEnableDisplayCommand extends TcapiCommand {
    public WlanWpsEnableDisplayCommand() {
        super(CommandType.EG_WLAN_WPS_ENABLE_DISPLAY);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get WLan_Common WPSEnable";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) Boolean.valueOf("1".equals(value(reply)));
    }
}
