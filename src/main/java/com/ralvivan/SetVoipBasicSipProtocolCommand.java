package com.ralvivan;

/**
 * Sets the signalling protocol of the VoIP given.
 */
public final class SetVoipBasicSipProtocolCommand extends TcapiCommand {
    public SetVoipBasicSipProtocolCommand() {
        super(CommandType.EG_SET_VOIPBASIC_SIPPROTOCOL);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPBasic_Common SIPProtocol " + voip(args).getVoIPSIPProtocol();
    }
}
