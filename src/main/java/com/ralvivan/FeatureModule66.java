/*
 * Binds EG_GET_PON_TYPE to a GetPonTypeCommand rather than a shell template.
 */
package com.ralvivan;

/** Design A command EG_GET_PON_TYPE. */
public class FeatureModule66 extends FeatureModule {
    public FeatureModule66() {
        super(CommandId.EG_GET_PON_TYPE, new GetPonTypeCommand());
    }
}
