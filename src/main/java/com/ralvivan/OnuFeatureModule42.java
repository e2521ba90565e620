package com.ralvivan;

/** Design A command EG_SET_PSP_SET_RDPAWANTYPE, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule42 extends FeatureModule42 {
}
