package com.ralvivan;

/** Design A command EG_SET_BASE_MAC, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule72 extends FeatureModule72 {
}
