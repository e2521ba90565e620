/*
 * Lists WANs with a prolinecmd show and turns each row of the reply into a RawWan that holds the
 * row's name and service model.
 */
package com.ralvivan;

import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The WANs with their interface name and service (a List of RawWan).
 */
public final class GetLanModeWansCommand extends TcapiCommand {
    public GetLanModeWansCommand() {
        super(CommandType.EG_GET_LANMODE);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd wan show";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        List<RawWan> wans = new ArrayList<>();
        // When rows yields nothing, the result is an empty list; otherwise the list follows the
        // order of rows.
        for (Map<String, String> row : rows(reply)) {
            RawWan wan = new RawWan();
            wan.interfaceName = row.get("name");
            try {
                // A missing or unknown service fails the whole parse, so one bad row discards the
                // rows already read.
                wan.serviceModel = Wan.ServiceModel.valueOf(row.get("service"));
            } catch (IllegalArgumentException | NullPointerException e) {
                throw new ParseException("bad wan: " + row, 0);
            }
            wans.add(wan);
        }
        return (V) wans;
    }
}
