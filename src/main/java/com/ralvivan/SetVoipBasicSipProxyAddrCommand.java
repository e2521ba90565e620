/*
 * Takes the SIP proxy address from the VoIP object that voip(args) extracts, passes it through
 * text(), and appends it to a tcapi set command on VoIPBasic_Common.
 */
package com.ralvivan;

/**
 * Sets VoIPBasic_Common SIPProxyAddr from the VoIP given.
 */
public final class SetVoipBasicSipProxyAddrCommand extends TcapiCommand {
    public SetVoipBasicSipProxyAddrCommand() {
        super(CommandType.EG_SET_VOIPBASIC_SIPPROXYADDR);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPBasic_Common SIPProxyAddr " + text(voip(args).getVoIPBasicSIPProxyAddr());
    }
}
