/*
 * Binds EG_SET_ACS_REGISTER to a SetAcsRegisterCommand rather than a shell template.
 */
package com.ralvivan;

/** Design A command EG_SET_ACS_REGISTER. */
public class FeatureModule45 extends FeatureModule {
    public FeatureModule45() {
        super(CommandId.EG_SET_ACS_REGISTER, new SetAcsRegisterCommand());
    }
}
