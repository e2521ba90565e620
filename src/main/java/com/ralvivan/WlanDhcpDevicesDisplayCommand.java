/*
 * Asks the ONU for its Wi-Fi clients with a fixed prolinecmd line and turns each parsed reply row
 * into a WirelessDevice, in the order the rows come.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.WirelessDevice;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Wi-Fi clients, one a line (a List of WirelessDevice).
 */
public final class WlanDhcpDevicesDisplayCommand extends TcapiCommand {
    public WlanDhcpDevicesDisplayCommand() {
        super(CommandType.EG_WLAN_DHCP_DEVICES_DISPLAY);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd wlan clients";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        List<WirelessDevice> devices = new ArrayList<>();
        // A key missing from a row leaves that field null, and a reply with no rows gives an empty
        // list, not null.
        for (Map<String, String> row : rows(reply)) {
            WirelessDevice device = new WirelessDevice();
            device.mac = row.get("mac");
            device.ip = row.get("ip");
            device.name = row.get("name");
            // rssi keeps the ONU's text and is not parsed as a number.
            device.rssi = row.get("rssi");
            devices.add(device);
        }
        return (V) devices;
    }
}
