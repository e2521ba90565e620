/*
 * Sends a fixed line, ignoring any arguments, and turns each non-blank row of the reply into one
 * TnDevice.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.TnDevice;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The terminals on the LAN and Wi-Fi, one a line (a List of TnDevice).
 */
public final class TnDevicesDisplayCommand extends TcapiCommand {
    public TnDevicesDisplayCommand() {
        super(CommandType.EG_TN_DEVICES_DISPLAY);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd tndevices show";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        List<TnDevice> devices = new ArrayList<>();
        // rows throws ParseException on a null reply; an empty reply yields an empty list.
        for (Map<String, String> row : rows(reply)) {
            TnDevice device = new TnDevice();
            // A key missing from a row leaves that field null.
            device.ip = row.get("ip");
            device.mac = row.get("mac");
            device.vendor = row.get("vendor");
            device.model = row.get("model");
            device.url = row.get("url");
            // Only the exact text "1" marks a device as wireless; wireless=0, wireless=true or no
            // wireless key all give false.
            device.wireless = "1".equals(row.get("wireless"));
            devices.add(device);
        }
        return (V) devices;
    }
}
