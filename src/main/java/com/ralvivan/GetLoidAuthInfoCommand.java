/*
 * Runs the showloid sendcmd and puts the LOID and Password fields of the reply together into one
 * LoidAuthInfo, passing on whatever ResponseParser.valueOf finds for each.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;


import java.text.ParseException;

/**
 * Reads the LOID and its password.
 */
public final class GetLoidAuthInfoCommand extends SendcmdCommand {
    public GetLoidAuthInfoCommand() {
        super(OnuCommandType.EG_GET_LOID_AUTH_INFO);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg showloid";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) new LoidAuthInfo(ResponseParser.valueOf(reply, "LOID"), ResponseParser.valueOf(reply, "Password"));
    }
}
