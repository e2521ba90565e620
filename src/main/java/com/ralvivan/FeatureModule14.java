package com.ralvivan;

/** Design A command G_GET_GPON_SN. */
public class FeatureModule14 extends FeatureModule {
    public FeatureModule14() {
        super(CommandId.G_GET_GPON_SN, new GetSnCommand());
    }
}
