/*
 * Parses the tcapi VoIPH248_Common node into a VoIP. It holds the media gateway port, the primary
 * and standby controllers with their ports, the device id and the ephemeral termination settings.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;
import java.util.Map;

/**
 * The H.248 gateway and controllers (a VoIP).
 */
public final class GetVoipH248CommonCommand extends TcapiCommand {
    public GetVoipH248CommonCommand() {
        super(CommandType.EG_GET_VOIPH248_COMMON);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show VoIPH248_Common";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        Map<String, String> v = values(reply);
        VoIP voip = new VoIP();
        try {
            // Only NumberFormatException is caught. Integer.parseInt also throws it for a missing
            // key, so an absent or non-numeric port or term id count, such as "2944a", becomes a
            // ParseException.
            voip.VoIPH248MGPort = Integer.parseInt(v.get("MediaGatewayPort"));
            voip.VoIPH248MGControlerPort = Integer.parseInt(v.get("MediaGatewayControlerPort"));
            voip.VoIPH248SBMGControlerPort = Integer.parseInt(v.get("SBMediaGatewayControlerPort"));
            voip.VoIPH248EphemeralTermIDNum = Integer.parseInt(v.get("EphemeralTermIDNum"));
        } catch (NumberFormatException e) {
            throw new ParseException("bad h248: " + reply, 0);
        }
        voip.VoIPH248DeviceID = v.get("DeviceID");
        voip.VoIPH248MGControler = v.get("MediaGatewayControler");
        voip.VoIPH248SBMGControler = v.get("SBMediaGatewayControler");
        // EphemeralTermIDUniform is true only for exactly "1"; the string fields above are copied
        // unchecked.
        voip.VoIPH248EphemeralTermIDUniform = "1".equals(v.get("EphemeralTermIDUniform"));
        return (V) voip;
    }
}
