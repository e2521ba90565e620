/*
 * Takes the pre-proxy server from the VoIP object that voip(args) extracts, passes it through
 * text(), and appends it to a tcapi set command under the key PrePrxServer.
 */
package com.ralvivan;

/**
 * Sets VoIPBasic_Common PrePrxServer from the VoIP given.
 */
public final class SetVoipBasicSipPreProxyServerCommand extends TcapiCommand {
    public SetVoipBasicSipPreProxyServerCommand() {
        super(CommandType.EG_SET_VOIPBASIC_SIPPREPRXSERVER);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPBasic_Common PrePrxServer " + text(voip(args).getVoIPBasicSIPPrePrxServer());
    }
}
