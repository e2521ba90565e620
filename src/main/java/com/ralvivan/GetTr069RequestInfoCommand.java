/*
 * Fills only the connection-request user and password of a new Tr069Config from a showconnreq
 * reply; the config's other fields keep their defaults.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Tr069Config;


import java.text.ParseException;

/**
 * Reads the connection-request account.
 */
public final class GetTr069RequestInfoCommand extends SendcmdCommand {
    public GetTr069RequestInfoCommand() {
        super(OnuCommandType.EG_GET_TR069REQUEST_INFO);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 othertest tr069test showconnreq";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        Tr069Config config = new Tr069Config();
        // The keys are read exactly as spelled, with the leading t, and stored without checks.
        config.setRequestUser(ResponseParser.valueOf(reply, "tConnReqUserName"));
        config.setRequestPassword(ResponseParser.valueOf(reply, "tConnReqPassword"));
        return (V) config;
    }
}
