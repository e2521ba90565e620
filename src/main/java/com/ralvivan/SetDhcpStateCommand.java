package com.ralvivan;

/**
 * Switches the LAN DHCP server on or off.
 */
public final class SetDhcpStateCommand extends TcapiCommand {
    public SetDhcpStateCommand() {
        super(CommandType.EG_SET_DHCP_STATE);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set Lan_Dhcp Enable " + flag(TextParseUtils.requireMinLength(1, args)[0]);
    }
}
