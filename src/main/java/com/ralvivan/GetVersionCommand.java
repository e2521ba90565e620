/*
 * Sends the showversion query and returns its Version value as a String, exactly as
 * ResponseParser.valueOf gives it, with no check for absence.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Reads the firmware version.
 */
public final class GetVersionCommand extends SendcmdCommand {
    public GetVersionCommand() {
        super(OnuCommandType.EG_GET_VERSION);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 othertest showversion";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.valueOf(reply, "Version");
    }
}
