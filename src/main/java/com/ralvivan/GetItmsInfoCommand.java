/*
 * Runs the tr069test showdevinfo sendcmd and reads the model name, hardware version and software
 * version into a new ItmsAuthInfo.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;


import java.text.ParseException;

/**
 * Reads the model, hardware and software version the ONU reports to the ITMS.
 */
public final class GetItmsInfoCommand extends SendcmdCommand {
    public GetItmsInfoCommand() {
        super(OnuCommandType.EG_GET_ITMS_INFO);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 othertest tr069test showdevinfo";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        ItmsAuthInfo info = new ItmsAuthInfo();
        info.modelName = ResponseParser.valueOf(reply, "ModelName");
        info.hardwareVersion = ResponseParser.valueOf(reply, "HardwareVersion");
        info.softwareVersion = ResponseParser.valueOf(reply, "SoftwareVersion");
        // Only the model name is required: a reply without it is rejected as a ParseException,
        // while missing versions are left as found in the returned info.
        if (info.modelName == null) {
            throw new ParseException("no ModelName", 0);
        }
        return (V) info;
    }
}
