/*
 * Builds a Wan for one index from a showwan reply. It reads identity, service, net and vlan
 * models, the vlan ids and the state, then either static addressing or PPPoE credentials,
 * depending on the net model.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;


import java.text.ParseException;

/**
 * Reads one WAN by index; null when the ONU has none there.
 */
public final class GetWanInstanceCommand extends SendcmdCommand {
    public GetWanInstanceCommand() {
        super(OnuCommandType.EG_GET_WAN_INSTANCE);
    }

    @Override
    public String buildCommand(Object... args) {
        // The index comes from arg(args) and is inserted with %s, so its string form goes into the
        // command unchanged.
        return String.format("sendcmd 71 wancdbg showwan %s", arg(args));
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // A null Index is taken to mean there is no WAN at that index, and null is returned
        // instead of a ParseException.
        if (ResponseParser.valueOf(reply, "Index") == null) {
            return null;
        }
        Wan wan = new Wan();
        wan.setIndex(ResponseParser.valueOf(reply, "Index"));
        wan.setInterfaceName(ResponseParser.valueOf(reply, "Name"));
        // Any missing or unknown enum name, or a non-numeric vlan, throws and is turned into a
        // ParseException. The half-built wan is discarded.
        try {
            wan.setServiceModel(Wan.ServiceModel.valueOf(ResponseParser.valueOf(reply, "ServiceModel")));
            wan.setNetModel(Wan.NetModel.valueOf(ResponseParser.valueOf(reply, "NetModel")));
            wan.setVlanModel(Wan.VlanModel.valueOf(ResponseParser.valueOf(reply, "VlanModel")));
            wan.setVlanID(Integer.parseInt(ResponseParser.valueOf(reply, "Vlan")));
            wan.setMulticastVlanID(Integer.parseInt(ResponseParser.valueOf(reply, "MulticastVlan")));
            wan.setWanState(Wan.WanState.valueOf(ResponseParser.valueOf(reply, "State")));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new ParseException("bad wan: " + reply, 0);
        }
        // Only STATIC reads IP, mask, gateway and two DNS values, and only PPPOE reads user and
        // password. Any other net model leaves both unset. None of these values is checked for
        // null.
        if (wan.getNetModel() == Wan.NetModel.STATIC) {
            wan.setNetInfo(new Wan.NetInfo(ResponseParser.valueOf(reply, "IP"), ResponseParser.valueOf(reply, "Mask"),
                    ResponseParser.valueOf(reply, "Gateway"), ResponseParser.valueOf(reply, "DNS1"), ResponseParser.valueOf(reply, "DNS2")));
        } else if (wan.getNetModel() == Wan.NetModel.PPPOE) {
            wan.setPppoe(new Wan.PPPoE(ResponseParser.valueOf(reply, "User"), ResponseParser.valueOf(reply, "Password")));
        }
        return (V) wan;
    }
}
