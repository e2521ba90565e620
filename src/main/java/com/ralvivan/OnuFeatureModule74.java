package com.ralvivan;

/** Design A command G_GET_GEMSTAT_INFO, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule74 extends FeatureModule74 {
}
