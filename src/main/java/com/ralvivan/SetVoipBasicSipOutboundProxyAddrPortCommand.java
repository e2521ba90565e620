/*
 * Takes the outbound proxy port from the VoIP object that voip(args) extracts, passes it through
 * text(), and appends it to a tcapi set command. The device key is SIPOutboundProxyPort.
 */
package com.ralvivan;

/**
 * Sets VoIPBasic_Common SIPOutboundProxyPort from the VoIP given.
 */
public final class SetVoipBasicSipOutboundProxyAddrPortCommand extends TcapiCommand {
    public SetVoipBasicSipOutboundProxyAddrPortCommand() {
        super(CommandType.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPBasic_Common SIPOutboundProxyPort " + text(voip(args).getVoIPBasicSIPOutboundProxyPort());
    }
}
