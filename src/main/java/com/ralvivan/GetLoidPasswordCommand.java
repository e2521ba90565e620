/*
 * Sends the same showloid sendcmd as the LOID command, but returns only the Password field, as
 * ResponseParser.valueOf gives it.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Reads the LOID password.
 */
public final class GetLoidPasswordCommand extends SendcmdCommand {
    public GetLoidPasswordCommand() {
        super(OnuCommandType.EG_GET_LOID_PWD);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg showloid";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.valueOf(reply, "Password");
    }
}
