package com.ralvivan;

/** Design A command E_GET_PON_MAC_STAT, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule73 extends FeatureModule73 {
}
