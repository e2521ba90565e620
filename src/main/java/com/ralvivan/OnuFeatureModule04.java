package com.ralvivan;

/** Design A command EG_REBOOT, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule04 extends FeatureModule04 {
}
