/*
 * Formats a sendcmd othertest tr069test setoui command around the value arg(args) yields. Unlike
 * the tcapi DeviceInfo OUI command, it overrides parseResult and returns what
 * ResponseParser.parseSetResult produces.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Sets the manufacturer OUI the ONU reports to the ITMS.
 */
public final class SetTr069OuiCommand extends SendcmdCommand {
    public SetTr069OuiCommand() {
        super(OnuCommandType.EG_SET_TR069_OUI);
    }

    @Override
    public String buildCommand(Object... args) {
        return String.format("sendcmd 71 othertest tr069test setoui %s", arg(args));
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.parseSetResult(reply);
    }
}
