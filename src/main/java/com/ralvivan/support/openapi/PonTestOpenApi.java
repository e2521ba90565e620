package com.ralvivan.support.openapi;

/**
 * Optical power test settings.
 */
public class PonTestOpenApi {
    /**
     * The wavelength group of the optical module, as the super module reports it in byte 4 of its
     * FunctionAsk reply.
     */
    public static int waveLengthGroupType;

    /**
     * The wavelengths the module's optical power test measures.
     */
    public enum OpticalParamWaveLength {
        waveLength_850, waveLength_1300, waveLength_1310, waveLength_1490, waveLength_1550, waveLength_1577,
        waveLength_1625, waveLength_1270
    }

    /**
     * The optical power test's states (code and text) and its readings reach the caller here.
     */
    public interface OpticalPowerResultCallback {
        void onRevState(int state, String message);

        void onRevOpticalPowerValue(PonValueBean value);
    }

    /**
     * One optical power reading as text: wavelength in nm, power in dBm and as a value with its
     * unit ("LOW" when the light is below the meter's range).
     */
    public static class PonValueBean {
        public String wavelength;
        public String dbmValue;
        public String fwValue;
        public String fwUnit;
    }
}
