package com.ralvivan;


import java.text.ParseException;

/**
 * Restores the ONU's factory settings.
 */
public final class ResetCommand extends SendcmdCommand {
    public ResetCommand() {
        super(OnuCommandType.EG_RESET);
    }

    /** The same command on the tcapi shell (design B). */
    public ResetCommand(CommandType type) {
        super(type);
    }

    @Override
    public String buildCommand(Object... args) {
        return type instanceof CommandType ? "prolinecmd restore" : "sendcmd 71 othertest restore";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.parseSetResult(reply);
    }
}
