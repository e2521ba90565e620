/*
 * Reads the same Cwmp_Entry table as the CWMP state query, and copies the ACS URL, the ACS account
 * and the connection-request account into a new Tr069Config.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Tr069Config;

import java.text.ParseException;
import java.util.Map;

/**
 * The ACS address and accounts (a Tr069Config).
 */
public final class GetItmsConfigCommand extends TcapiCommand {
    public GetItmsConfigCommand() {
        super(CommandType.EG_GET_ITMSCONFIG);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show Cwmp_Entry";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        Map<String, String> v = values(reply);
        Tr069Config config = new Tr069Config();
        // Each setter gets the raw map entry, so an absent key passes null; nothing here throws
        // ParseException.
        config.setUrl(v.get("acsUrl"));
        config.setAcsUser(v.get("acsUserName"));
        config.setAcsPassword(v.get("acsPassword"));
        config.setRequestUser(v.get("conReqUserName"));
        config.setRequestPassword(v.get("conReqPassword"));
        return (V) config;
    }
}
