/*
 * Formats a sendcmd pondbg setsnprefix command around the value arg(args) yields. The device
 * answer is interpreted by ResponseParser.parseSetResult and cast unchecked to whatever type the
 * caller expects.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Sets the vendor part (first 4 characters) of the GPON SN.
 */
public final class SetSnPrefixCommand extends SendcmdCommand {
    public SetSnPrefixCommand() {
        super(OnuCommandType.G_SET_SN_PREFIX);
    }

    @Override
    public String buildCommand(Object... args) {
        return String.format("sendcmd 71 pondbg setsnprefix %s", arg(args));
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.parseSetResult(reply);
    }
}
