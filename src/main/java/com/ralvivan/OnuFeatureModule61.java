package com.ralvivan;

/** Design A command EG_GET_BIAS, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule61 extends FeatureModule61 {
}
