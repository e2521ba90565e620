/*
 * Takes the standby media gateway controller from the VoIP object that voip(args) extracts, passes
 * it through text(), and appends it to a tcapi set command on VoIPH248_Common.
 */
package com.ralvivan;

/**
 * Sets VoIPH248_Common SBMediaGatewayControler from the VoIP given.
 */
public final class SetVoipH248SbMgControllerCommand extends TcapiCommand {
    public SetVoipH248SbMgControllerCommand() {
        super(CommandType.EG_SET_VOIPH248_SBMGCONTROLER);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPH248_Common SBMediaGatewayControler " + text(voip(args).getVoIPH248SBMGControler());
    }
}
