/*
 * Takes the SIP display number from the VoIP object that voip(args) extracts, passes it through
 * text(), and appends it to a tcapi set command for line entry 0.
 */
package com.ralvivan;

/**
 * Sets VoIPBasic_Entry0 SIPDisplayNumber from the VoIP given.
 */
public final class SetVoipBasicSipDisplayNumberCommand extends TcapiCommand {
    public SetVoipBasicSipDisplayNumberCommand() {
        super(CommandType.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPBasic_Entry0 SIPDisplayNumber " + text(voip(args).getVoIPBasicSIPDisplayNumber());
    }
}
