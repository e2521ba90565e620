package com.ralvivan;

/** Design A command G_SET_GPON_PASSWORD, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule46 extends FeatureModule46 {
}
