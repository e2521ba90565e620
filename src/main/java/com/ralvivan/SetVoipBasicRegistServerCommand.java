/*
 * Takes the registrar server from the VoIP object that voip(args) extracts, passes it through
 * text(), and appends it to a tcapi set command on VoIPBasic_Common.
 */
package com.ralvivan;

/**
 * Sets VoIPBasic_Common RegistrarServer from the VoIP given.
 */
public final class SetVoipBasicRegistServerCommand extends TcapiCommand {
    public SetVoipBasicRegistServerCommand() {
        super(CommandType.EG_SET_VOIPBASIC_REGISTSERVER);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPBasic_Common RegistrarServer " + text(voip(args).getVoIPBasicRegistrarServer());
    }
}
