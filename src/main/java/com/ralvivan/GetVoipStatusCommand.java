/*
 * Maps the single Status value of InfoVoIP_Entry0, read with tcapi get, onto a
 * VoIPCommon.VoipStatus constant by exact name.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

/**
 * Registration state of line 0 (a VoIPCommon.VoipStatus).
 */
public final class GetVoipStatusCommand extends TcapiCommand {
    public GetVoipStatusCommand() {
        super(CommandType.EG_GET_VOIP_STATUS);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get InfoVoIP_Entry0 Status";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        try {
            // Enum valueOf needs the exact constant name, case included. Text that differs only in
            // case fails, and it is rethrown as a ParseException carrying the full reply.
            return (V) VoIPCommon.VoipStatus.valueOf(value(reply));
        } catch (IllegalArgumentException e) {
            throw new ParseException("bad voip status: " + reply, 0);
        }
    }
}
