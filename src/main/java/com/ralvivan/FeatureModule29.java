/*
 * Reuses GetLoidAuthInfoCommand's line and reply parsing for the LOID information.
 */
package com.ralvivan;

/** Design A command EG_GET_LOID_INFO. */
public class FeatureModule29 extends FeatureModule {
    public FeatureModule29() {
        super(CommandId.EG_GET_LOID_INFO, new GetLoidAuthInfoCommand());
    }
}
