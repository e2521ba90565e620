/*
 * Takes the media gateway controller port from the VoIP object that voip(args) extracts, passes it
 * through text(), and appends it to a tcapi set command on VoIPH248_Common.
 */
package com.ralvivan;

/**
 * Sets VoIPH248_Common MediaGatewayControlerPort from the VoIP given.
 */
public final class SetVoipH248MgControllerPortCommand extends TcapiCommand {
    public SetVoipH248MgControllerPortCommand() {
        super(CommandType.EG_SET_VOIPH248_MGCONTROLER_PORT);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPH248_Common MediaGatewayControlerPort " + text(voip(args).getVoIPH248MGControlerPort());
    }
}
