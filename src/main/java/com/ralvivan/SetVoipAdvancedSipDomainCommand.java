/*
 * Takes the SIP domain from the VoIP object that voip(args) extracts, passes it through text(),
 * and appends the result to a tcapi set command.
 */
package com.ralvivan;

/**
 * Sets VoIPAdvanced_Common SIPDomain from the VoIP given.
 */
public final class SetVoipAdvancedSipDomainCommand extends TcapiCommand {
    public SetVoipAdvancedSipDomainCommand() {
        super(CommandType.EG_SET_VOIPADVANCED_SIPDOMAIN);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPAdvanced_Common SIPDomain " + text(voip(args).getVoIPAdvancedSIPDomain());
    }
}
