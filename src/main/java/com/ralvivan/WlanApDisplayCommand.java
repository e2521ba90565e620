/*
 * Reads WLan_Common APOn through tcapi. The value means on only when it is exactly "1", so any
 * other text, or an empty value, reads as off.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * Whether the Wi-Fi radio is on.
 */
public final class WlanApDisplayCommand extends TcapiCommand {
    public WlanApDisplayCommand() {
        super(CommandType.EG_WLAN_AP_DIAPALY);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get WLan_Common APOn";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) Boolean.valueOf("1".equals(value(reply)));
    }
}
