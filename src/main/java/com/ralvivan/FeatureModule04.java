package com.ralvivan;

/** Design A command EG_REBOOT. */
public class FeatureModule04 extends FeatureModule {
    public FeatureModule04() {
        super(CommandId.EG_REBOOT, new RebootCommand());
    }
}
