/*
 * Reads the LOID field from the same showloid sendcmd reply that the password and auth-info
 * commands also parse.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Reads the LOID.
 */
public final class GetLoidCommand extends SendcmdCommand {
    public GetLoidCommand() {
        super(OnuCommandType.EG_GET_LOID);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg showloid";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.valueOf(reply, "LOID");
    }
}
