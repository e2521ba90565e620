package com.ralvivan;

/** Design A command G_GET_PON_TCONT_COUNT, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule57 extends FeatureModule57 {
}
