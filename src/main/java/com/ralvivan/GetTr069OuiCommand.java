/*
 * Returns the OUI value of the showouisn reply. GetTr069OuiSnCommand and GetTr069SnCommand send
 * the same command text and read OUI and SerialNumber from it.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Reads the OUI reported to the ITMS.
 */
public final class GetTr069OuiCommand extends SendcmdCommand {
    public GetTr069OuiCommand() {
        super(OnuCommandType.EG_GET_TR069_OUI);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 othertest tr069test showouisn";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.valueOf(reply, "OUI");
    }
}
