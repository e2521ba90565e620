/*
 * Reuses GetSnPasswordCommand's line and reply parsing for the GPON password.
 */
package com.ralvivan;

/** Design A command G_GET_GPON_PASSWORD. */
public class FeatureModule10 extends FeatureModule {
    public FeatureModule10() {
        super(CommandId.G_GET_GPON_PASSWORD, new GetSnPasswordCommand());
    }
}
