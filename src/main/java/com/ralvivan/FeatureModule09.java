package com.ralvivan;

/** Design A command EG_RESET. */
public class FeatureModule09 extends FeatureModule {
    public FeatureModule09() {
        super(CommandId.EG_RESET, new ResetCommand());
    }
}
