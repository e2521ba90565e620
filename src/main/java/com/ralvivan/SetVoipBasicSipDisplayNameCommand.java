/*
 * Takes the SIP display name from the VoIP object that voip(args) extracts, passes it through
 * text(), and appends it to a tcapi set command for line entry 0.
 */
package com.ralvivan;

/**
 * Sets VoIPBasic_Entry0 SIPDisplayName from the VoIP given.
 */
public final class SetVoipBasicSipDisplayNameCommand extends TcapiCommand {
    public SetVoipBasicSipDisplayNameCommand() {
        super(CommandType.EG_SET_VOIPBASIC_SIPDISPLAYNAME);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPBasic_Entry0 SIPDisplayName " + text(voip(args).getVoIPBasicSIPDisplayName());
    }
}
