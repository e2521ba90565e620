/*
 * Formats a sendcmd pondbg setmac command from the value arg(args) yields, and interprets the
 * reply with ResponseParser.parseSetResult.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Sets the EPON MAC.
 */
public final class SetMacCommand extends SendcmdCommand {
    public SetMacCommand() {
        super(OnuCommandType.E_SET_MAC);
    }

    @Override
    public String buildCommand(Object... args) {
        return String.format("sendcmd 71 pondbg setmac %s", arg(args));
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // Because this cast is unchecked, a mismatched caller type fails where the result is
        // assigned.
        return (V) ResponseParser.parseSetResult(reply);
    }
}
