package com.ralvivan;

/** Design A command EG_GET_TEMPERATURE, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule59 extends FeatureModule59 {
}
