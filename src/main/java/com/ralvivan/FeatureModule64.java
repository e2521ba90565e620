/*
 * Binds EG_GET_OPTICAL_STATE to a GetOpticalStateCommand rather than a shell template.
 */
package com.ralvivan;

/** Design A command EG_GET_OPTICAL_STATE. */
public class FeatureModule64 extends FeatureModule {
    public FeatureModule64() {
        super(CommandId.EG_GET_OPTICAL_STATE, new GetOpticalStateCommand());
    }
}
