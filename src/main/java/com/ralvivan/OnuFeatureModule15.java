package com.ralvivan;

/** Design A command G_GET_GPON_REG, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule15 extends FeatureModule15 {
}
