/*
 * Copies the display number, authentication name, password and display name of the tcapi
 * VoIPBasic_Entry0 node into a new VoIP, then sets the port enable flag.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;
import java.util.Map;

/**
 * SIP account and port state of line 0 (a VoIP).
 */
public final class GetVoipBasicEntry0Command extends TcapiCommand {
    public GetVoipBasicEntry0Command() {
        super(CommandType.EG_GET_VOIPBASICENTRY0);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show VoIPBasic_Entry0";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        Map<String, String> v = values(reply);
        VoIP voip = new VoIP();
        voip.VoIPBasicSIPDisplayNumber = v.get("SIPDisplayNumber");
        voip.VoIPBasicSIPAuthenticationName = v.get("SIPAuthenticationName");
        voip.VoIPBasicSIPPassword = v.get("SIPPassword");
        voip.VoIPBasicSIPDisplayName = v.get("SIPDisplayName");
        // The port counts as enabled only when Enable is exactly "1"; a missing key or any other
        // value gives false. Nothing in this method throws ParseException.
        voip.VoIPBasicPortEnable = "1".equals(v.get("Enable"));
        return (V) voip;
    }
}
