package com.ralvivan;

/**
 * PON packet and byte counters (a WanStatistics), firmware from 201706 on; the reply reads as
 * GetPonRtxStaticCommand's.
 */
public final class GetPonRtxStatic2Command extends GetPonRtxStaticCommand {
    public GetPonRtxStatic2Command() {
        super(CommandType.EG_GET_PON_RTX_STATIC2);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd ponstats show";
    }
}
