package com.ralvivan;

import java.text.ParseException;
import java.util.ArrayList;

/** Design A command EG_GET_RATE. */
public class FeatureModule02 extends FeatureModule {
    public FeatureModule02() {
        super(CommandId.EG_GET_RATE, "sendcmd 71 wancdbg showwanindex", "WanIndex");
    }

    /** The number of WANs the ONU lists. */
    @Override
    public <V> V parseResult(String reply) throws ParseException {
        ArrayList<String> indexes = new GetWanIndexCommand().parseResult(reply);
        return (V) Integer.valueOf(indexes.size());
    }
}
