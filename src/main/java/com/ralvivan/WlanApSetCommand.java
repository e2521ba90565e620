package com.ralvivan;

/**
 * Switches the Wi-Fi radio on or off.
 */
public final class WlanApSetCommand extends TcapiCommand {
    public WlanApSetCommand() {
        super(CommandType.EG_WLAN_AP_SET);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set WLan_Common APOn " + flag(TextParseUtils.requireMinLength(1, args)[0]);
    }
}
