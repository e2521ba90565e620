package com.ralvivan;

/**
 * Switches the first line on or off as the VoIP given says.
 */
public final class SetVoipBasicPortEnableCommand extends TcapiCommand {
    public SetVoipBasicPortEnableCommand() {
        super(CommandType.EG_SET_VOIPBASIC_PORTENABLE);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPBasic_Entry0 Enable " + flag(voip(args).isVoIPBasicPortEnable());
    }
}
