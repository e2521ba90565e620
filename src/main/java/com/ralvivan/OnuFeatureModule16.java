package com.ralvivan;

/** Design A command EG_GET_CPE_HARDWAREVERSION, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule16 extends FeatureModule16 {
}
