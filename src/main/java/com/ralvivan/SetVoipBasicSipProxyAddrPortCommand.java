/*
 * Takes the SIP proxy port from the VoIP object that voip(args) extracts, passes it through
 * text(), and appends it to a tcapi set command. The device key is SIPProxyPort.
 */
package com.ralvivan;

/**
 * Sets VoIPBasic_Common SIPProxyPort from the VoIP given.
 */
public final class SetVoipBasicSipProxyAddrPortCommand extends TcapiCommand {
    public SetVoipBasicSipProxyAddrPortCommand() {
        super(CommandType.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPBasic_Common SIPProxyPort " + text(voip(args).getVoIPBasicSIPProxyPort());
    }
}
