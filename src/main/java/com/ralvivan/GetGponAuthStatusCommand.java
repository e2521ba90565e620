package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;


import java.text.ParseException;

/**
 * Reads the GPON registration state and PON id.
 */
public final class GetGponAuthStatusCommand extends SendcmdCommand {
    public GetGponAuthStatusCommand() {
        super(OnuCommandType.G_GET_AUTHSTATUS);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg showgponauth";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        GponAuthStatus status = new GponAuthStatus();
        status.setPonId(ResponseParser.valueOf(reply, "PonId"));
        status.setRegStatus(XPonAuthCommon.RegStatus.valueOf(GetEponAuthStatusCommand.regStatus(reply)));
        status.setRegisterAuthState(status.getRegStatus() == XPonAuthCommon.RegStatus.REG_OPERATION);
        return (V) status;
    }
}
