/*
 * Formats a sendcmd pondbg setsnpwd command around the value arg(args) yields. The device answer
 * is interpreted by ResponseParser.parseSetResult and cast unchecked to the caller's type.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Sets the GPON password.
 */
public final class SetSnPasswordCommand extends SendcmdCommand {
    public SetSnPasswordCommand() {
        super(OnuCommandType.G_SET_SN_PWD);
    }

    @Override
    public String buildCommand(Object... args) {
        return String.format("sendcmd 71 pondbg setsnpwd %s", arg(args));
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.parseSetResult(reply);
    }
}
