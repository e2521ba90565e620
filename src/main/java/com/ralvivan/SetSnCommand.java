/*
 * Formats a sendcmd pondbg setsn command around the value arg(args) yields. The device answer is
 * interpreted by ResponseParser.parseSetResult and cast unchecked to the caller's type.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Sets the serial part of the GPON SN.
 */
public final class SetSnCommand extends SendcmdCommand {
    public SetSnCommand() {
        super(OnuCommandType.G_SET_SN);
    }

    @Override
    public String buildCommand(Object... args) {
        return String.format("sendcmd 71 pondbg setsn %s", arg(args));
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.parseSetResult(reply);
    }
}
