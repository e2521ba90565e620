package com.ralvivan;

/** Design A command G_GET_SN_PREFIX, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule70 extends FeatureModule70 {
}
