/*
 * Runs the GEM statistics sendcmd and fills a WanStatistics with five counters: tx and rx packets,
 * tx and rx bytes, and rx errors.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.WanStatistics;


import java.text.ParseException;

/**
 * Reads the GPON GEM port counters.
 */
public final class GetGemStatCommand extends SendcmdCommand {
    public GetGemStatCommand() {
        super(OnuCommandType.G_GET_GEMSTAT_INFO);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg showgemstat";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        WanStatistics statistics = new WanStatistics();
        // Long.parseLong throws NumberFormatException for null, empty or non-numeric text. So a
        // missing or garbled counter, such as "12a" for RxBytes, fails the whole parse as a
        // ParseException, and counters already set are dropped with the object.
        try {
            statistics.txPackets = Long.parseLong(ResponseParser.valueOf(reply, "TxPackets"));
            statistics.rxPackets = Long.parseLong(ResponseParser.valueOf(reply, "RxPackets"));
            statistics.txBytes = Long.parseLong(ResponseParser.valueOf(reply, "TxBytes"));
            statistics.rxBytes = Long.parseLong(ResponseParser.valueOf(reply, "RxBytes"));
            statistics.rxErrors = Long.parseLong(ResponseParser.valueOf(reply, "RxErrors"));
        } catch (NumberFormatException e) {
            throw new ParseException("bad counters: " + reply, 0);
        }
        return (V) statistics;
    }
}
