package com.ralvivan;

/** Design A command EG_GET_VERSION. */
public class FeatureModule63 extends FeatureModule {
    public FeatureModule63() {
        super(CommandId.EG_GET_VERSION, new GetVersionCommand());
    }
}
