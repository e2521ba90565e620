package com.ralvivan;

/** Design A command EG_SET_BASE_MAC. */
public class FeatureModule72 extends FeatureModule {
    public FeatureModule72() {
        super(CommandId.EG_SET_BASE_MAC, new SetMacCommand());
    }
}
