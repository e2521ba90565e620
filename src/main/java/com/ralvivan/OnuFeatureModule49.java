package com.ralvivan;

/** Design A command EG_SET_CPE_SN, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule49 extends FeatureModule49 {
}
