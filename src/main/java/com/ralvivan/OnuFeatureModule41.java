package com.ralvivan;

/** Design A command EG_ACTIVE_PARTITION, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule41 extends FeatureModule41 {
}
