/*
 * Formats a sendcmd pondbg setloidpwd command around the value arg(args) yields, and hands the
 * device reply to ResponseParser.parseSetResult.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Sets the LOID password.
 */
public final class SetLoidPasswordCommand extends SendcmdCommand {
    public SetLoidPasswordCommand() {
        super(OnuCommandType.EG_SET_LOID_PWD);
    }

    @Override
    public String buildCommand(Object... args) {
        return String.format("sendcmd 71 pondbg setloidpwd %s", arg(args));
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // Because this cast is unchecked, the type the caller expects must match what
        // parseSetResult returns.
        return (V) ResponseParser.parseSetResult(reply);
    }
}
