/*
 * Sends the same showwans query as EG_GET_WAN_INFO, but parseWans copies each WAN's interface name
 * into its name.
 */
package com.ralvivan;

import java.text.ParseException;

/** Design A command EG_GET_WAN_NAME. */
public class FeatureModule37 extends FeatureModule {
    public FeatureModule37() {
        super(CommandId.EG_GET_WAN_NAME, "sendcmd 71 wancdbg showwans", "WanCount");
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) parseWans(reply, true);
    }
}
