/*
 * Reads optical power from the Info_PonPhy table and copies its RxPower and TxPower entries, as
 * strings, into a new OpticalPower.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.OpticalPower;

import java.text.ParseException;
import java.util.Map;

/**
 * Received and sent optical power in dBm (an OpticalPower).
 */
public final class GetDdmi1Command extends TcapiCommand {
    public GetDdmi1Command() {
        super(CommandType.EG_GET_DDMI1);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show Info_PonPhy";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        Map<String, String> v = values(reply);
        OpticalPower power = new OpticalPower();
        // A key missing from the reply map sets that power to null rather than failing the parse.
        power.setRxPower(v.get("RxPower"));
        power.setTxPower(v.get("TxPower"));
        return (V) power;
    }
}
