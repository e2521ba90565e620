package com.ralvivan;

/**
 * Deletes the WANs and the LOID set for a test.
 */
public final class ClearCommand extends TcapiCommand {
    public ClearCommand() {
        super(CommandType.EG_CLEAR);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd clear";
    }
}
