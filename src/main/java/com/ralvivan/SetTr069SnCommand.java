/*
 * Formats a sendcmd othertest tr069test setsn command around the value arg(args) yields. Unlike
 * the tcapi DeviceInfo SerialNum command, it returns what ResponseParser.parseSetResult produces.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Sets the serial number the ONU reports to the ITMS.
 */
public final class SetTr069SnCommand extends SendcmdCommand {
    public SetTr069SnCommand() {
        super(OnuCommandType.EG_SET_TR069_SN);
    }

    @Override
    public String buildCommand(Object... args) {
        return String.format("sendcmd 71 othertest tr069test setsn %s", arg(args));
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.parseSetResult(reply);
    }
}
