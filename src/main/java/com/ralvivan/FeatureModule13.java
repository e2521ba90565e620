/*
 * Reuses GetEponAuthStatusCommand's line and parsing for the EPON registration state.
 */
package com.ralvivan;

/** Design A command E_GET_EPON_REG. */
public class FeatureModule13 extends FeatureModule {
    public FeatureModule13() {
        super(CommandId.E_GET_EPON_REG, new GetEponAuthStatusCommand());
    }
}
