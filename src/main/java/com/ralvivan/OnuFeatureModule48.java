package com.ralvivan;

/** Design A command EG_SET_CPE_MANUFACTUREROUI, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule48 extends FeatureModule48 {
}
