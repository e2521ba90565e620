package com.ralvivan;

/** Design A command EG_GET_VOLTAGE, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule60 extends FeatureModule60 {
}
