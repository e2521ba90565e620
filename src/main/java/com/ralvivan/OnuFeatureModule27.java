package com.ralvivan;

/** Design A command EG_GET_TR069_STATUS_CONNREQSTATE, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule27 extends FeatureModule27 {
}
