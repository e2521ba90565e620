/*
 * Writes WLan_Common WPSEnable through tcapi, with the first argument turned into the value by
 * flag.
 */
package com.ralvivan;

/**
 * Switches WPS on or off.
 */
public final class WlanWpsEnableSetCommand extends TcapiCommand {
    public WlanWpsEnableSetCommand() {
        super(CommandType.EG_WLAN_WPS_ENABLE_SET);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set WLan_Common WPSEnable " + flag(TextParseUtils.requireMinLength(1, args)[0]);
    }
}
