/*
 * Lists the WANs from one showwans reply, leaving each WAN's name as parsed instead of copying in
 * the interface name.
 */
package com.ralvivan;

import java.text.ParseException;

/** Design A command EG_GET_WAN_INFO. */
public class FeatureModule06 extends FeatureModule {
    public FeatureModule06() {
        super(CommandId.EG_GET_WAN_INFO, "sendcmd 71 wancdbg showwans", "WanCount");
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) parseWans(reply, false);
    }
}
