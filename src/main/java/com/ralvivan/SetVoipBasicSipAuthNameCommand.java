/*
 * Takes the SIP authentication name from the VoIP object that voip(args) extracts, passes it
 * through text(), and appends it to a tcapi set command for line entry 0.
 */
package com.ralvivan;

/**
 * Sets VoIPBasic_Entry0 SIPAuthenticationName from the VoIP given.
 */
public final class SetVoipBasicSipAuthNameCommand extends TcapiCommand {
    public SetVoipBasicSipAuthNameCommand() {
        super(CommandType.EG_SET_VOIPBASIC_SIPAUTHNAME);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPBasic_Entry0 SIPAuthenticationName " + text(voip(args).getVoIPBasicSIPAuthenticationName());
    }
}
