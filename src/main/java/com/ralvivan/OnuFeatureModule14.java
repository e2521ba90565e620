package com.ralvivan;

/** Design A command G_GET_GPON_SN, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule14 extends FeatureModule14 {
}
