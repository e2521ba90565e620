/*
 * Reads RxPower from showoptical and returns it as the raw string, unconverted.
 */
package com.ralvivan;

/** Design A command EG_GET_LASER_RX. */
public class FeatureModule33 extends FeatureModule {
    public FeatureModule33() {
        super(CommandId.EG_GET_LASER_RX, "sendcmd 71 pondbg showoptical", "RxPower");
    }
}
