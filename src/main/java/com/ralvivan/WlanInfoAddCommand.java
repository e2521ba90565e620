/*
 * Builds the prolinecmd line that adds an SSID from the WlanInfo passed as the first argument,
 * sending ssid, key, auth and enable but no index.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.WlanInfo;

/**
 * Adds the SSID given (a WlanInfo).
 */
public final class WlanInfoAddCommand extends TcapiCommand {
    public WlanInfoAddCommand() {
        super(CommandType.EG_WLAN_INFO_ADD);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd wlan add ssid=" + info(args).ssid + " key=" + text(info(args).password) + " auth=" + info(args).authMode
                + " enable=" + flag(info(args).enable);
    }

    /**
     * Each field re-reads the first argument through requireMinLength and casts it to WlanInfo.
     */
    private static WlanInfo info(Object... args) {
        return (WlanInfo) TextParseUtils.requireMinLength(1, args)[0];
    }
}
