/*
 * Binds EG_GET_ITMS_INFO to a GetItmsInfoCommand rather than a shell template.
 */
package com.ralvivan;

/** Design A command EG_GET_ITMS_INFO. */
public class FeatureModule76 extends FeatureModule {
    public FeatureModule76() {
        super(CommandId.EG_GET_ITMS_INFO, new GetItmsInfoCommand());
    }
}
