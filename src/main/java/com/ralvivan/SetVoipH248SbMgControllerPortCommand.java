/*
 * Takes the standby controller port from the VoIP object that voip(args) extracts, passes it
 * through text(), and appends it to a tcapi set command on VoIPH248_Common.
 */
package com.ralvivan;

/**
 * Sets VoIPH248_Common SBMediaGatewayControlerPort from the VoIP given.
 */
public final class SetVoipH248SbMgControllerPortCommand extends TcapiCommand {
    public SetVoipH248SbMgControllerPortCommand() {
        super(CommandType.EG_SET_VOIPH248_SBMGCONTROLER_PORT);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPH248_Common SBMediaGatewayControlerPort " + text(voip(args).getVoIPH248SBMGControlerPort());
    }
}
