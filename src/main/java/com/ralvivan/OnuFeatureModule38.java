package com.ralvivan;

/** Design A command EG_TFTP_UPDATE_VERSION, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule38 extends FeatureModule38 {
}
