package com.ralvivan;

/**
 * Sets WPS to PIN mode (true) or push-button.
 */
public final class WlanWpsModeSetCommand extends TcapiCommand {
    public WlanWpsModeSetCommand() {
        super(CommandType.EG_WLAN_WPS_MODE_SET);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set WLan_Common WPSMode " + flag(TextParseUtils.requireMinLength(1, args)[0]);
    }
}
