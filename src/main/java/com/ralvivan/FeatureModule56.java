/*
 * Binds EG_SET_SIMULATION_MODE to a SetLanModeCommand rather than a shell template.
 */
package com.ralvivan;

/** Design A command EG_SET_SIMULATION_MODE. */
public class FeatureModule56 extends FeatureModule {
    public FeatureModule56() {
        super(CommandId.EG_SET_SIMULATION_MODE, new SetLanModeCommand());
    }
}
