/*
 * Same GetLoidAuthStateCommand as EG_GET_LOID_AUTH, only registered under another id.
 */
package com.ralvivan;

/** Design A command G_GET_LOID_AUTH. */
public class FeatureModule32 extends FeatureModule {
    public FeatureModule32() {
        super(CommandId.G_GET_LOID_AUTH, new GetLoidAuthStateCommand());
    }
}
