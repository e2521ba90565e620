package com.ralvivan;

/** Design A command EG_GET_CPE_SN. */
public class FeatureModule20 extends FeatureModule {
    public FeatureModule20() {
        super(CommandId.EG_GET_CPE_SN, new GetTr069SnCommand());
    }
}
