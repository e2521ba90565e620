/*
 * Builds the prolinecmd line that gives a WAN a static address and maps the reply to a Wan error
 * code.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

/**
 * Sets the static address of the WAN given.
 */
public final class ModifyNetInfoWanCommand extends TcapiCommand {
    public ModifyNetInfoWanCommand() {
        super(CommandType.EG_MODIFY_NET_INFO_WAN);
    }

    @Override
    public String buildCommand(Object... args) {
        // The fields follow "static" in this order, separated by single spaces: IP, mask, gateway,
        // first DNS, then the second DNS passed through text. wan(args) is called again for each
        // field.
        return "prolinecmd wan set ifindex " + wan(args).getIndex() + " static " + wan(args).getNetInfo().ip + " "
                + wan(args).getNetInfo().mask + " " + wan(args).getNetInfo().gateway + " " + wan(args).getNetInfo().dns1 + " " + text(wan(args).getNetInfo().dns2);
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // SUCCESS when parseSetResult accepts the reply, else FAIL.
        return (V) (ResponseParser.parseSetResult(reply) ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }
}
