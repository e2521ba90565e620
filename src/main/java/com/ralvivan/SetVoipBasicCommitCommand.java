/*
 * Returns a fixed tcapi commit command for the VoIPBasic node; buildCommand ignores any arguments
 * passed in.
 */
package com.ralvivan;

/**
 * Applies the SIP settings.
 */
public final class SetVoipBasicCommitCommand extends TcapiCommand {
    public SetVoipBasicCommitCommand() {
        super(CommandType.EG_SET_VOIPBASIC_COMMIT);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi commit VoIPBasic";
    }
}
