/*
 * Reads both OUI and SerialNumber from one showouisn reply into an ItmsAuthInfo, the pair that
 * GetTr069OuiCommand and GetTr069SnCommand each return alone.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;


import java.text.ParseException;

/**
 * Reads the OUI and serial number the ONU reports to the ITMS.
 */
public final class GetTr069OuiSnCommand extends SendcmdCommand {
    public GetTr069OuiSnCommand() {
        super(OnuCommandType.EG_GET_TR069_OUISN);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 othertest tr069test showouisn";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        ItmsAuthInfo info = new ItmsAuthInfo();
        // Neither value is checked, so a null from valueOf is stored as is.
        info.manufacturerOUI = ResponseParser.valueOf(reply, "OUI");
        info.serialNumber = ResponseParser.valueOf(reply, "SerialNumber");
        return (V) info;
    }
}
