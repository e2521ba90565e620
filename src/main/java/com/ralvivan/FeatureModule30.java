/*
 * Reuses GetLoidAuthStateCommand, the command E_GET_LOID_AUTH and G_GET_LOID_AUTH also use.
 */
package com.ralvivan;

/** Design A command EG_GET_LOID_AUTH. */
public class FeatureModule30 extends FeatureModule {
    public FeatureModule30() {
        super(CommandId.EG_GET_LOID_AUTH, new GetLoidAuthStateCommand());
    }
}
