/*
 * Lists the ONU's SSIDs with a fixed prolinecmd line and maps each reply row to a WlanInfo,
 * reading the columns index, ssid, key, auth and enable.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SSIDs, one a line (a List of WlanInfo).
 */
public final class WlanInfoDisplayCommand extends TcapiCommand {
    public WlanInfoDisplayCommand() {
        super(CommandType.EG_WLAN_INFO_DISPLAY);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd wlan show";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        List<WlanInfo> infos = new ArrayList<>();
        for (Map<String, String> row : rows(reply)) {
            WlanInfo info = new WlanInfo();
            // A missing or non-numeric index fails the whole parse with a ParseException at offset
            // 0, because Integer.parseInt also throws NumberFormatException for null. The change
            // command needs this index.
            try {
                info.index = Integer.parseInt(row.get("index"));
            } catch (NumberFormatException e) {
                throw new ParseException("bad wlan: " + row, 0);
            }
            info.ssid = row.get("ssid");
            info.password = row.get("key");
            info.authMode = row.get("auth");
            // Only "1" enables; "0", an empty value or a missing column read as disabled.
            info.enable = "1".equals(row.get("enable"));
            infos.add(info);
        }
        return (V) infos;
    }
}
