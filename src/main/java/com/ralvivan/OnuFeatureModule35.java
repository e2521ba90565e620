package com.ralvivan;

/** Design A command EG_GET_TR069_REGISTER_STATUS_RESULT, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule35 extends FeatureModule35 {
}
