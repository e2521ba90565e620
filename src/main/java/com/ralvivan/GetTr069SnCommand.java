/*
 * Returns only the SerialNumber value of the showouisn reply, unchecked. GetTr069OuiSnCommand
 * reads the same key together with OUI into an ItmsAuthInfo.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Reads the serial number reported to the ITMS.
 */
public final class GetTr069SnCommand extends SendcmdCommand {
    public GetTr069SnCommand() {
        super(OnuCommandType.EG_GET_TR069_SN);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 othertest tr069test showouisn";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.valueOf(reply, "SerialNumber");
    }
}
