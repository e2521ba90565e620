package com.ralvivan;

/** Design A command E_GET_PON_INFO_LLID, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule58 extends FeatureModule58 {
}
