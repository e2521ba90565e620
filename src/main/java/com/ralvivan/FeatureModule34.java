/*
 * Reads TxPower from showoptical and returns it as the raw string, unconverted.
 */
package com.ralvivan;

/** Design A command EG_GET_LASER_TX. */
public class FeatureModule34 extends FeatureModule {
    public FeatureModule34() {
        super(CommandId.EG_GET_LASER_TX, "sendcmd 71 pondbg showoptical", "TxPower");
    }
}
