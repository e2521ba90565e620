/*
 * Returns a fixed tcapi commit command for the Cwmp_Entry node; buildCommand ignores every
 * argument passed to it.
 */
package com.ralvivan;

/**
 * Applies the ACS settings.
 */
public final class SetItmsConfigCommitCommand extends TcapiCommand {
    public SetItmsConfigCommitCommand() {
        super(CommandType.EG_SET_ITMSCONFIG_COMMIT);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi commit Cwmp_Entry";
    }
}
