package com.ralvivan;

/** Design A command E_GET_LOID_AUTH, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule31 extends FeatureModule31 {
}
