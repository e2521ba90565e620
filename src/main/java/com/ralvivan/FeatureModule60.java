/*
 * Binds EG_GET_VOLTAGE to pondbg showtransceiver, differing from temperature and bias only by
 * name.
 */
package com.ralvivan;

/** Design A command EG_GET_VOLTAGE. */
public class FeatureModule60 extends FeatureModule {
    public FeatureModule60() {
        super(CommandId.EG_GET_VOLTAGE, "sendcmd 71 pondbg showtransceiver", "Voltage");
    }
}
