/*
 * Reads WLan_Common WPSMode through tcapi. It returns true for PIN mode only when the value is
 * exactly "1", and false for any other text.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * Whether WPS runs in PIN mode (else push-button).
 */
public final class WlanWpsModeDisplayCommand extends TcapiCommand {
    public WlanWpsModeDisplayCommand() {
        super(CommandType.EG_WLAN_WPS_MODE_DISPLAY);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get WLan_Common WPSMode";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) Boolean.valueOf("1".equals(value(reply)));
    }
}
