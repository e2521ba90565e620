/*
 * Takes the H.248 device id from the VoIP object that voip(args) extracts, passes it through
 * text(), and appends it to a tcapi set command.
 */
package com.ralvivan;

/**
 * Sets VoIPH248_Common DeviceID from the VoIP given.
 */
public final class SetVoipH248DeviceIdCommand extends TcapiCommand {
    public SetVoipH248DeviceIdCommand() {
        super(CommandType.EG_SET_VOIPH248_DEVICEID);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set VoIPH248_Common DeviceID " + text(voip(args).getVoIPH248DeviceID());
    }
}
