package com.ralvivan;

/** Design A command EG_GET_CPE_SOFTWAREVERSION, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule17 extends FeatureModule17 {
}
