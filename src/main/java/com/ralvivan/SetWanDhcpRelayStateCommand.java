package com.ralvivan;

/**
 * Switches routing (DHCP relay) of the WAN with the name given on or off.
 */
public final class SetWanDhcpRelayStateCommand extends TcapiCommand {
    public SetWanDhcpRelayStateCommand() {
        super(CommandType.EG_SET_WAN_DHCP_REALY_STATE);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd wan route " + arg(args) + " " + flag(args[1]);
    }
}
