/*
 * Writes the connection-request user and password of a Tr069Config in one sendcmd tr069test
 * setconnreq command, user first, then reads the reply via ResponseParser.parseSetResult.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Tr069Config;


import java.text.ParseException;

/**
 * Sets the connection-request account from a Tr069Config.
 */
public final class SetTr069RequestInfoCommand extends SendcmdCommand {
    public SetTr069RequestInfoCommand() {
        super(OnuCommandType.EG_SET_TR069REQUEST_INFO);
    }

    @Override
    public String buildCommand(Object... args) {
        // Reads only the request fields of the config. The URL and the ACS account go through
        // SetTr069AcsInfoCommand.
        Tr069Config config = (Tr069Config) TextParseUtils.requireMinLength(1, args)[0];
        return String.format("sendcmd 71 othertest tr069test setconnreq %s %s", config.getRequestUser(), config.getRequestPassword());
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.parseSetResult(reply);
    }
}
