package com.ralvivan;

/** Design A command EG_GET_OTHER_LINK_STATE, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule75 extends FeatureModule75 {
}
