package com.ralvivan;

/** Design A command G_SET_SN_PREFIX, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule71 extends FeatureModule71 {
}
