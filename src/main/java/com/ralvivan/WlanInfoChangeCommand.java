/*
 * Builds the prolinecmd line that rewrites the SSID at WlanInfo.index. Every field of the first
 * argument is sent, so the caller should pass a fully filled WlanInfo.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.WlanInfo;

/**
 * Changes the SSID with the index of the WlanInfo given.
 */
public final class WlanInfoChangeCommand extends TcapiCommand {
    public WlanInfoChangeCommand() {
        super(CommandType.EG_WLAN_INFO_CHANGE);
    }

    @Override
    public String buildCommand(Object... args) {
        // The index is the one WlanInfoDisplayCommand parses from the ONU's index column.
        return "prolinecmd wlan set index=" + info(args).index + " ssid=" + info(args).ssid + " key=" + text(info(args).password)
                + " auth=" + info(args).authMode + " enable=" + flag(info(args).enable);
    }

    private static WlanInfo info(Object... args) {
        return (WlanInfo) TextParseUtils.requireMinLength(1, args)[0];
    }
}
