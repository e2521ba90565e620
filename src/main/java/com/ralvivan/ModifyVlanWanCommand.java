/*
 * Builds the prolinecmd line that sets a WAN's VLAN mode and id, both taken from the Wan that
 * wan(args) gives, and maps the reply to a Wan error code.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

/**
 * Sets the VLAN mode and id of the WAN given.
 */
public final class ModifyVlanWanCommand extends TcapiCommand {
    public ModifyVlanWanCommand() {
        super(CommandType.EG_MODIFY_VLAN_WAN);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd wan set ifindex " + wan(args).getIndex() + " vlan " + wan(args).getVlanModel() + " " + wan(args).getVlanID();
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // SUCCESS when parseSetResult accepts the reply, else FAIL.
        return (V) (ResponseParser.parseSetResult(reply) ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }
}
