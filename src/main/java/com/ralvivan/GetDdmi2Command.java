/*
 * Reads the Info_PonDdmi table and copies its Bias, Voltage and Temperature entries into a new
 * OtherStatistics, keeping them as the reply's strings.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.OtherStatistics;

import java.text.ParseException;
import java.util.Map;

/**
 * Laser bias, supply voltage and temperature (an OtherStatistics).
 */
public final class GetDdmi2Command extends TcapiCommand {
    public GetDdmi2Command() {
        super(CommandType.EG_GET_DDMI2);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show Info_PonDdmi";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        Map<String, String> v = values(reply);
        OtherStatistics statistics = new OtherStatistics();
        // Nothing here throws ParseException; an absent key just leaves that field null, so
        // callers must check each value.
        statistics.setBias(v.get("Bias"));
        statistics.setVoltage(v.get("Voltage"));
        statistics.setTemperature(v.get("Temperature"));
        return (V) statistics;
    }
}
