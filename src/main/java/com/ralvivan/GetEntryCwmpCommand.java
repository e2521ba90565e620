/*
 * Reads the Cwmp_Entry table and builds an ItmsStatus from its inform and connection-request
 * states, leaving the issue result null.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;
import java.util.Map;

/**
 * Inform and connection-request state (an ItmsStatus).
 */
public final class GetEntryCwmpCommand extends TcapiCommand {
    public GetEntryCwmpCommand() {
        super(CommandType.EG_GET_ENTRY_CWMP);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show Cwmp_Entry";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        Map<String, String> v = values(reply);
        // Enum valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException for a missing key. Both become a ParseException that carries the
        // whole reply.
        try {
            return (V) new ItmsStatus(ItmsStatus.InformState.valueOf(v.get("Inform_Status")), null,
                    ItmsStatus.ConnReqState.valueOf(v.get("ConnReq_Status")));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new ParseException("bad cwmp state: " + reply, 0);
        }
    }
}
