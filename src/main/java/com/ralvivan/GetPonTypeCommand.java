/*
 * Maps the PonType value of a sendcmd reply onto OnuConst.PonType.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;


import java.text.ParseException;

/**
 * Reads the PON type the ONU runs.
 */
public final class GetPonTypeCommand extends SendcmdCommand {
    public GetPonTypeCommand() {
        super(OnuCommandType.EG_GET_PON_TYPE);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg showpontype";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        String type = ResponseParser.valueOf(reply, "PonType");
        // Only the exact text "EPON" yields EPON. Anything else, including null or lowercase
        // "epon", falls back to GPON rather than failing.
        return (V) ("EPON".equals(type) ? OnuConst.PonType.EPON : OnuConst.PonType.GPON);
    }
}
