/*
 * Returns a fixed tcapi commit command for the VoIPAdvanced node; buildCommand ignores any
 * arguments passed in.
 */
package com.ralvivan;

/**
 * Applies the advanced SIP settings.
 */
public final class SetVoipAdvancedCommitCommand extends TcapiCommand {
    public SetVoipAdvancedCommitCommand() {
        super(CommandType.EG_SET_VOIPADVANCED_COMMIT);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi commit VoIPAdvanced";
    }
}
