/*
 * Runs the GPON auth sendcmd and fills a GponAuthStatus with the PON id, a registration state and
 * a registered flag.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;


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
        String state = ResponseParser.valueOf(reply, "RegStatus");
        // The state defaults to REG_INVALID_STATE, so a missing or unknown status still leaves a
        // state set; the loop overwrites it only on an exact name match.
        status.setRegStatus(GponAuthStatus.RegStatus.REG_INVALID_STATE);
        for (GponAuthStatus.RegStatus s : GponAuthStatus.RegStatus.values()) {
            if (s.name().equals(state)) {
                status.setRegStatus(s);
            }
        }
        // The flag follows the state: "REG_OPERATION" gives true, and the default state gives
        // false.
        status.setRegisterAuthState(status.getRegStatus() == GponAuthStatus.RegStatus.REG_OPERATION);
        return (V) status;
    }
}
