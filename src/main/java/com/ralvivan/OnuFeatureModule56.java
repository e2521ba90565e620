package com.ralvivan;

/** Design A command EG_SET_SIMULATION_MODE, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule56 extends FeatureModule56 {
}
