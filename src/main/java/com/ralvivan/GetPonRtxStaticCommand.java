/*
 * Parses a tcapi show reply into a WanStatistics of five long counters. GetPonRtxStatic2Command
 * reuses this parsing through the protected constructor, with its own command type and command
 * text.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.text.ParseException;
import java.util.Map;

/**
 * PON packet and byte counters (a WanStatistics), firmware before 201706.
 */
public class GetPonRtxStaticCommand extends TcapiCommand {
    public GetPonRtxStaticCommand() {
        super(CommandType.EG_GET_PON_RTX_STATIC);
    }

    /**
     * Lets a subclass send a different command under another type while keeping this parseResult.
     */
    protected GetPonRtxStaticCommand(CommandType type) {
        super(type);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show Info_PonWanStats";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        Map<String, String> v = values(reply);
        WanStatistics statistics = new WanStatistics();
        try {
            // Map.get returns null for an absent key, and Long.parseLong(null) throws
            // NumberFormatException. A missing counter therefore fails the parse just like a
            // malformed one.
            statistics.txPackets = Long.parseLong(v.get("TxPackets"));
            statistics.rxPackets = Long.parseLong(v.get("RxPackets"));
            statistics.txBytes = Long.parseLong(v.get("TxBytes"));
            statistics.rxBytes = Long.parseLong(v.get("RxBytes"));
            statistics.rxErrors = Long.parseLong(v.get("RxErrors"));
        } catch (NumberFormatException e) {
            ParseException pe = new ParseException("Invalid PON statistics value: " + e.getMessage(), 0);
            // initCause keeps the NumberFormatException, because ParseException has no constructor
            // that takes a cause.
            pe.initCause(e);
            throw pe;
        }
        return (V) statistics;
    }
}
