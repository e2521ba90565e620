package com.ralvivan;

/** Design A command EG_SET_CPE_SN. */
public class FeatureModule49 extends FeatureModule {
    public FeatureModule49() {
        super(CommandId.EG_SET_CPE_SN, new SetTr069SnCommand());
    }
}
