/*
 * Reuses GetRegisterStatusCommand's line and reply parsing for the registration status result.
 */
package com.ralvivan;

/** Design A command EG_GET_TR069_REGISTER_STATUS_RESULT. */
public class FeatureModule35 extends FeatureModule {
    public FeatureModule35() {
        super(CommandId.EG_GET_TR069_REGISTER_STATUS_RESULT, new GetRegisterStatusCommand());
    }
}
