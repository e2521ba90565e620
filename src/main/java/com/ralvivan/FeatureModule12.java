package com.ralvivan;

/** Design A command EG_GET_BASE_MAC. */
public class FeatureModule12 extends FeatureModule {
    public FeatureModule12() {
        super(CommandId.EG_GET_BASE_MAC, new GetMacCommand());
    }
}
