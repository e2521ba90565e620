package com.ralvivan;

/** Design A command EG_GET_FUSE_PON, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule03 extends FeatureModule03 {
}
