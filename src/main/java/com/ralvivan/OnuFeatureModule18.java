package com.ralvivan;

/** Design A command EG_GET_CPE_MANUFACTUREROUI, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule18 extends FeatureModule18 {
}
