/*
 * Takes the SIP password from the VoIP object that voip(args) extracts, passes it through text(),
 * and appends it to a tcapi set command for line entry 0.
 */
package com.ralvivan;

/**
 * Sets VoIPBasic_Entry0 SIPPassword from the VoIP given.
 */
public final class SetVoipBasicSipPasswordCommand extends TcapiCommand {
    public SetVoipBasicSipPasswordCommand() {
        super(CommandType.EG_SET_VOIPBASIC_SIPPASSWORD);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPBasic_Entry0 SIPPassword " + text(voip(args).getVoIPBasicSIPPassword());
    }
}
