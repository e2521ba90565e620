/*
 * Copies the Bias, Voltage and Temperature values of one sendcmd reply into an OtherStatistics as
 * strings.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.OtherStatistics;


import java.text.ParseException;

/**
 * Reads the optical module's bias current, supply voltage and temperature.
 */
public final class GetOtherLinkStateCommand extends SendcmdCommand {
    public GetOtherLinkStateCommand() {
        super(OnuCommandType.EG_GET_OTHER_LINK_STATE);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg showtransceiver";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        OtherStatistics statistics = new OtherStatistics();
        // No value is checked or converted, so whatever valueOf returns, null included, is stored
        // as is; parseResult never throws ParseException itself.
        statistics.setBias(ResponseParser.valueOf(reply, "Bias"));
        statistics.setVoltage(ResponseParser.valueOf(reply, "Voltage"));
        statistics.setTemperature(ResponseParser.valueOf(reply, "Temperature"));
        return (V) statistics;
    }
}
