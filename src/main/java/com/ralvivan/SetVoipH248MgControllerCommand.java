/*
 * Takes the media gateway controller from the VoIP object that voip(args) extracts, passes it
 * through text(), and appends it to a tcapi set command on VoIPH248_Common.
 */
package com.ralvivan;

/**
 * Sets VoIPH248_Common MediaGatewayControler from the VoIP given.
 */
public final class SetVoipH248MgControllerCommand extends TcapiCommand {
    public SetVoipH248MgControllerCommand() {
        super(CommandType.EG_SET_VOIPH248_MGCONTROLER);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPH248_Common MediaGatewayControler " + text(voip(args).getVoIPH248MGControler());
    }
}
