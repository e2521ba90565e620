package com.ralvivan;

/** Design A command G_GET_LOID_AUTH, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule32 extends FeatureModule32 {
}
