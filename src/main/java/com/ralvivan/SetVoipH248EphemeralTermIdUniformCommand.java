/*
 * Turns the boolean isVoIPH248EphemeralTermIDUniform of the VoIP object that voip(args) extracts
 * into its flag() form, and appends it to a tcapi set command on VoIPH248_Common.
 */
package com.ralvivan;

/**
 * Sets whether the H.248 ephemeral termination ids are uniform.
 */
public final class SetVoipH248EphemeralTermIdUniformCommand extends TcapiCommand {
    public SetVoipH248EphemeralTermIdUniformCommand() {
        super(CommandType.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPH248_Common EphemeralTermIDUniform " + flag(voip(args).isVoIPH248EphemeralTermIDUniform());
    }
}
