package com.ralvivan;


import java.text.ParseException;

/**
 * Restores the ONU's factory settings.
 */
public final class ResetCommand extends SendcmdCommand {
    public ResetCommand() {
        super(OnuCommandType.EG_RESET);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 othertest restore";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.parseSetResult(reply);
    }
}
