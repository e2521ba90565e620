/*
 * Binds EG_GET_BIAS to pondbg showtransceiver, differing from temperature and voltage only by
 * name.
 */
package com.ralvivan;

/** Design A command EG_GET_BIAS. */
public class FeatureModule61 extends FeatureModule {
    public FeatureModule61() {
        super(CommandId.EG_GET_BIAS, "sendcmd 71 pondbg showtransceiver", "Bias");
    }
}
