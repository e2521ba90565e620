package com.ralvivan;

/** Design A command EG_GET_CPE_SN, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule20 extends FeatureModule20 {
}
