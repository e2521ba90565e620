package com.ralvivan;

/** Design A command G_SET_GPON_SN, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule47 extends FeatureModule47 {
}
