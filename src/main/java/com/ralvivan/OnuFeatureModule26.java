package com.ralvivan;

/** Design A command EG_GET_TR069_STATUS_INFORM, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule26 extends FeatureModule26 {
}
