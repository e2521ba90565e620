/*
 * Reuses GetGponAuthStatusCommand's line and parsing for the GPON registration state.
 */
package com.ralvivan;

/** Design A command G_GET_GPON_REG. */
public class FeatureModule15 extends FeatureModule {
    public FeatureModule15() {
        super(CommandId.G_GET_GPON_REG, new GetGponAuthStatusCommand());
    }
}
