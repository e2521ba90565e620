package com.ralvivan;

/** Design A command EG_GET_SIMULATION_MODE, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule36 extends FeatureModule36 {
}
