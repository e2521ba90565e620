/*
 * Reads five PON MAC counters from a sendcmd reply into a WanStatistics and turns each into a
 * long. Any counter that will not parse fails the whole result.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.WanStatistics;


import java.text.ParseException;

/**
 * Reads the EPON MAC counters.
 */
public final class GetPonMacStatCommand extends SendcmdCommand {
    public GetPonMacStatCommand() {
        super(OnuCommandType.E_GET_PON_MAC_STAT);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg showmacstat";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        WanStatistics statistics = new WanStatistics();
        try {
            // Long.parseLong throws NumberFormatException for null as well as for text like "12a"
            // or a value above Long.MAX_VALUE. A missing or overflowing counter therefore also
            // lands in the catch.
            statistics.txPackets = Long.parseLong(ResponseParser.valueOf(reply, "TxPackets"));
            statistics.rxPackets = Long.parseLong(ResponseParser.valueOf(reply, "RxPackets"));
            statistics.txBytes = Long.parseLong(ResponseParser.valueOf(reply, "TxBytes"));
            statistics.rxBytes = Long.parseLong(ResponseParser.valueOf(reply, "RxBytes"));
            statistics.rxErrors = Long.parseLong(ResponseParser.valueOf(reply, "RxErrors"));
        } catch (NumberFormatException e) {
            // The partly filled statistics object is dropped. The error offset is always 0, and
            // the message carries the full reply.
            throw new ParseException("bad counters: " + reply, 0);
        }
        return (V) statistics;
    }
}
