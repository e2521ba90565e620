package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;


import java.text.ParseException;

/**
 * Reads the EPON registration state and LLID.
 */
public final class GetEponAuthStatusCommand extends SendcmdCommand {
    public GetEponAuthStatusCommand() {
        super(OnuCommandType.E_GET_AUTHSTATUS);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg showeponauth";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        EponAuthStatus status = new EponAuthStatus();
        status.setLlid(ResponseParser.valueOf(reply, "LLID"));
        status.setRegStatus(XPonAuthCommon.RegStatus.valueOf(regStatus(reply)));
        status.setRegisterAuthState(status.getRegStatus() == XPonAuthCommon.RegStatus.REG_OPERATION);
        return (V) status;
    }

    static String regStatus(String reply) throws ParseException {
        String s = ResponseParser.valueOf(reply, "RegStatus");
        for (XPonAuthCommon.RegStatus r : XPonAuthCommon.RegStatus.values()) {
            if (r.name().equals(s)) {
                return s;
            }
        }
        return XPonAuthCommon.RegStatus.REG_UNKNOWN.name();
    }
}
