package com.ralvivan;

/** Design A command EG_SET_ACS_REGISTER, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule45 extends FeatureModule45 {
}
