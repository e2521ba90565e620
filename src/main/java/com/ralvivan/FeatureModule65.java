/*
 * Binds EG_GET_LAN_STATUS to a GetLanStatusCommand rather than a shell template.
 */
package com.ralvivan;

/** Design A command EG_GET_LAN_STATUS. */
public class FeatureModule65 extends FeatureModule {
    public FeatureModule65() {
        super(CommandId.EG_GET_LAN_STATUS, new GetLanStatusCommand());
    }
}
