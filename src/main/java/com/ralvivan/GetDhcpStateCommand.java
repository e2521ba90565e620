/*
 * Reads the LAN DHCP Enable flag; only the exact value "1" means on.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * Whether the LAN DHCP server is on.
 */
public final class GetDhcpStateCommand extends TcapiCommand {
    public GetDhcpStateCommand() {
        super(CommandType.EG_GET_DHCP_STATE);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get Lan_Dhcp Enable";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // Any other reply, such as "0", "true" or nothing, gives false.
        return (V) Boolean.valueOf("1".equals(value(reply)));
    }
}
