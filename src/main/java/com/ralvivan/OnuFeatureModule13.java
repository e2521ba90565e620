package com.ralvivan;

/** Design A command E_GET_EPON_REG, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule13 extends FeatureModule13 {
}
