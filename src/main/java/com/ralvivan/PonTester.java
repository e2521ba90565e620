package com.ralvivan;

import com.ralvivan.support.openapi.PonTestOpenApi;

/**
 * The module's optical power test: set up, start at a wavelength, stop; results reach the
 * callback given at start.
 */
public interface PonTester {
    void setState(String state);

    void initialize();

    boolean startOpticalPowerTest(PonTestOpenApi.OpticalParamWaveLength waveLength, PonTestOpenApi.OpticalPowerResultCallback result);

    boolean stopOpticalPowerTest();
}
