/*
 * Runs the EPON auth sendcmd and fills an EponAuthStatus with the reported LLID and a registered
 * flag.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;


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
        // Only an exact "REG_OPERATION" counts as registered; any other status gives false, and
        // the equals call also covers a missing field.
        status.setRegisterAuthState("REG_OPERATION".equals(ResponseParser.valueOf(reply, "RegStatus")));
        return (V) status;
    }
}
