package com.ralvivan;

/** Design A command G_SET_GPON_SN. */
public class FeatureModule47 extends FeatureModule {
    public FeatureModule47() {
        super(CommandId.G_SET_GPON_SN, new SetSnCommand());
    }
}
