package com.ralvivan;

/** Design A command G_GET_GPON_PASSWORD, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule10 extends FeatureModule10 {
}
