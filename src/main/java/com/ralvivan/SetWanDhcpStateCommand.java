package com.ralvivan;

/**
 * Switches the WAN with the name given on or off.
 */
public final class SetWanDhcpStateCommand extends TcapiCommand {
    public SetWanDhcpStateCommand() {
        super(CommandType.EG_SET_WAN_DHCP_STATE);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd wan enable " + arg(args) + " " + flag(args[1]);
    }
}
