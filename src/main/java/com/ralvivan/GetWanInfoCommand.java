/*
 * Turns each row of a prolinecmd wan show reply, as split by the inherited rows helper, into a
 * Wan. The service, net and vlan text becomes enums, and vid and active become ints. One bad row
 * fails the whole list.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The WANs, one a line (an ArrayList of Wan).
 */
public final class GetWanInfoCommand extends TcapiCommand {
    public GetWanInfoCommand() {
        super(CommandType.EG_GET_WAN_INFO);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd wan show";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        ArrayList<Wan> wans = new ArrayList<>();
        for (Map<String, String> row : rows(reply)) {
            Wan wan = new Wan();
            wan.index = row.get("ifindex");
            // Both interfaceName and name take the row's name column.
            wan.interfaceName = row.get("name");
            wan.name = row.get("name");
            // A missing key gives NullPointerException for an enum or NumberFormatException for an
            // int, which IllegalArgumentException covers. The message shows the failing row, and
            // any rows already parsed are discarded.
            try {
                wan.serviceModel = Wan.ServiceModel.valueOf(row.get("service"));
                wan.netModel = Wan.NetModel.valueOf(row.get("net"));
                wan.vlanModel = Wan.VlanModel.valueOf(row.get("vlan"));
                wan.vlanID = Integer.parseInt(row.get("vid"));
                wan.active = Integer.parseInt(row.get("active"));
            } catch (IllegalArgumentException | NullPointerException e) {
                throw new ParseException("bad wan: " + row, 0);
            }
            // bind is true only when the column is exactly "1".
            wan.bind = "1".equals(row.get("bind"));
            wans.add(wan);
        }
        return (V) wans;
    }
}
