/*
 * Packs the URL, ACS user and ACS password of one Tr069Config, in that order, into a single
 * sendcmd tr069test setitmsconn command, and parses the reply with ResponseParser.parseSetResult.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Tr069Config;


import java.text.ParseException;

/**
 * Sets the ITMS (ACS) URL and account from a Tr069Config.
 */
public final class SetTr069AcsInfoCommand extends SendcmdCommand {
    public SetTr069AcsInfoCommand() {
        super(OnuCommandType.EG_SET_TR069ACS_INFO);
    }

    @Override
    public String buildCommand(Object... args) {
        Tr069Config config = (Tr069Config) TextParseUtils.requireMinLength(1, args)[0];
        // String.format prints any null getter result as the text null.
        return String.format("sendcmd 71 othertest tr069test setitmsconn %s %s %s", config.getUrl(), config.getAcsUser(), config.getAcsPassword());
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.parseSetResult(reply);
    }
}
