/*
 * Parses the tcapi VoIPBasic_Common node into a VoIP. It holds the SIP protocol, the registrar,
 * proxy and outbound proxy addresses and ports, and the pre-proxy server.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;
import java.util.Map;

/**
 * The SIP protocol and servers (a VoIP).
 */
public final class GetVoipBasicCommonCommand extends TcapiCommand {
    public GetVoipBasicCommonCommand() {
        super(CommandType.EG_GET_VOIPBASICCOMMON);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show VoIPBasic_Common";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        Map<String, String> v = values(reply);
        VoIP voip = new VoIP();
        // Only the enum and the three ports are checked. A missing protocol gives
        // NullPointerException, and a missing or non-numeric port gives NumberFormatException,
        // which is an IllegalArgumentException; both end in a ParseException. Integer.parseInt
        // accepts numbers such as 70000 but fails above 2147483647.
        try {
            voip.VoIPSIPProtocol = VoIPCommon.SIPProtocol.valueOf(v.get("SIPProtocol"));
            voip.VoIPBasicRegistrarServerPort = Integer.parseInt(v.get("RegistrarServerPort"));
            voip.VoIPBasicSIPProxyPort = Integer.parseInt(v.get("SIPProxyPort"));
            voip.VoIPBasicSIPOutboundProxyPort = Integer.parseInt(v.get("SIPOutboundProxyPort"));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new ParseException("bad voip: " + reply, 0);
        }
        // The address fields are copied only after the checks pass, and they may be null.
        voip.VoIPBasicRegistrarServer = v.get("RegistrarServer");
        voip.VoIPBasicSIPProxyAddr = v.get("SIPProxyAddr");
        voip.VoIPBasicSIPOutboundProxyAddr = v.get("SIPOutboundProxyAddr");
        voip.VoIPBasicSIPPrePrxServer = v.get("PrePrxServer");
        return (V) voip;
    }
}
