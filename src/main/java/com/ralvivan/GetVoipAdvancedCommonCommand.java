/*
 * Reads the tcapi VoIPAdvanced_Common node and returns a new VoIP with only its SIP domain set.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

/**
 * The SIP domain (a VoIP).
 */
public final class GetVoipAdvancedCommonCommand extends TcapiCommand {
    public GetVoipAdvancedCommonCommand() {
        super(CommandType.EG_GET_VOIPADVANCEDCOMMON);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show VoIPAdvanced_Common";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        VoIP voip = new VoIP();
        // An absent SIPDomain key leaves the field null; no ParseException is raised.
        voip.VoIPAdvancedSIPDomain = values(reply).get("SIPDomain");
        return (V) voip;
    }
}
