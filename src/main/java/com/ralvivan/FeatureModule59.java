/*
 * Binds EG_GET_TEMPERATURE to pondbg showtransceiver, the line the voltage and bias modules also
 * send.
 */
package com.ralvivan;

/** Design A command EG_GET_TEMPERATURE. */
public class FeatureModule59 extends FeatureModule {
    public FeatureModule59() {
        super(CommandId.EG_GET_TEMPERATURE, "sendcmd 71 pondbg showtransceiver", "Temperature");
    }
}
