/*
 * Returns a fixed tcapi commit command for the VoIPH248 node; buildCommand ignores any arguments
 * passed in.
 */
package com.ralvivan;

/**
 * Applies the H.248 settings.
 */
public final class SetVoipH248CommitCommand extends TcapiCommand {
    public SetVoipH248CommitCommand() {
        super(CommandType.EG_SET_VOIDH248_COMMIT);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi commit VoIPH248";
    }
}
