/*
 * Reuses GetDeviceInfoCommand's line and reply parsing for device information.
 */
package com.ralvivan;

/** Design A command EG_GET_DEV_INFO. */
public class FeatureModule11 extends FeatureModule {
    public FeatureModule11() {
        super(CommandId.EG_GET_DEV_INFO, new GetDeviceInfoCommand());
    }
}
