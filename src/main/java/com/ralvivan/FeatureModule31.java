/*
 * Same GetLoidAuthStateCommand as EG_GET_LOID_AUTH, only registered under another id.
 */
package com.ralvivan;

/** Design A command E_GET_LOID_AUTH. */
public class FeatureModule31 extends FeatureModule {
    public FeatureModule31() {
        super(CommandId.E_GET_LOID_AUTH, new GetLoidAuthStateCommand());
    }
}
