/*
 * Takes the registrar server port from the VoIP object that voip(args) extracts, passes it through
 * text(), and appends it to a tcapi set command on VoIPBasic_Common.
 */
package com.ralvivan;

/**
 * Sets VoIPBasic_Common RegistrarServerPort from the VoIP given.
 */
public final class SetVoipBasicRegistServerPortCommand extends TcapiCommand {
    public SetVoipBasicRegistServerPortCommand() {
        super(CommandType.EG_SET_VOIPBASIC_REGISTSERVER_PORT);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPBasic_Common RegistrarServerPort " + text(voip(args).getVoIPBasicRegistrarServerPort());
    }
}
