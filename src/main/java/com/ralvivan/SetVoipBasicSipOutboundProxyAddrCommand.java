/*
 * Takes the outbound proxy address from the VoIP object that voip(args) extracts, passes it
 * through text(), and appends it to a tcapi set command on VoIPBasic_Common.
 */
package com.ralvivan;

/**
 * Sets VoIPBasic_Common SIPOutboundProxyAddr from the VoIP given.
 */
public final class SetVoipBasicSipOutboundProxyAddrCommand extends TcapiCommand {
    public SetVoipBasicSipOutboundProxyAddrCommand() {
        super(CommandType.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPBasic_Common SIPOutboundProxyAddr " + text(voip(args).getVoIPBasicSIPOutboundProxyAddr());
    }
}
