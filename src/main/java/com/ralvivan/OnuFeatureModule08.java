package com.ralvivan;

/** Design A command EG_SET_SAVE_DB, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule08 extends FeatureModule08 {
}
