/*
 * Builds the prolinecmd line that sets the TR-069 VLAN mode and id on the Wan given by wan(args),
 * and maps the reply to a Wan error code.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

/**
 * Sets the VLAN mode and id of the TR-069 WAN (the WAN given).
 */
public final class ModifyTr069WanCommand extends TcapiCommand {
    public ModifyTr069WanCommand() {
        super(CommandType.EG_MODIFY_TR069_WAN);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd wan set ifindex " + wan(args).getIndex() + " tr069 " + wan(args).getVlanModel() + " " + wan(args).getVlanID();
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // SUCCESS when parseSetResult accepts the reply, else FAIL.
        return (V) (ResponseParser.parseSetResult(reply) ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }
}
