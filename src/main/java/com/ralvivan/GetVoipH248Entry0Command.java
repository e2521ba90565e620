/*
 * Reads the tcapi VoIPH248_Entry0 node and returns a new VoIP whose only set field is the physical
 * termination id.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

/**
 * H.248 physical termination id of line 0 (a VoIP).
 */
public final class GetVoipH248Entry0Command extends TcapiCommand {
    public GetVoipH248Entry0Command() {
        super(CommandType.EG_GET_VOIPH248_ENTRY0);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show VoIPH248_Entry0";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        VoIP voip = new VoIP();
        // A missing PhysicalTermID key stores null rather than failing.
        voip.VoIPH248PhysicalTermID = values(reply).get("PhysicalTermID");
        return (V) voip;
    }
}
