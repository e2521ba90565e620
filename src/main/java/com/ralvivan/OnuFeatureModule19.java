package com.ralvivan;

/** Design A command EG_GET_CPE_MODELNAME, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule19 extends FeatureModule19 {
}
