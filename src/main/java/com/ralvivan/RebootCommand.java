/*
 * Builds the reboot line for the ONU shell and reads its reply as a set result.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Restarts the ONU.
 */
public final class RebootCommand extends SendcmdCommand {
    public RebootCommand() {
        super(OnuCommandType.EG_REBOOT);
    }

    /** The same command on the tcapi shell (design B). */
    public RebootCommand(CommandType type) {
        super(type);
    }

    @Override
    public String buildCommand(Object... args) {
        // A CommandType picks the prolinecmd form and any other type the sendcmd form; args are
        // ignored.
        return type instanceof CommandType ? "prolinecmd reboot" : "sendcmd 71 othertest reboot";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // Unchecked cast: the caller's V must be Boolean.
        return (V) ResponseParser.parseSetResult(reply);
    }
}
