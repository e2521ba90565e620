/*
 * Reuses GetLanModeCommand's line and reply parsing under the simulation-mode id.
 */
package com.ralvivan;

/** Design A command EG_GET_SIMULATION_MODE. */
public class FeatureModule36 extends FeatureModule {
    public FeatureModule36() {
        super(CommandId.EG_GET_SIMULATION_MODE, new GetLanModeCommand());
    }
}
