package com.ralvivan;

/** Design A command EG_GET_RATE, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule02 extends FeatureModule02 {
}
