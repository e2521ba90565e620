package com.ralvivan;

/**
 * One reading of the optical power meter.
 */
public class OpticalPowerReading {
    public final WaveLengthBase waveLengthBase;
    public final double dbm;

    public OpticalPowerReading(WaveLengthBase waveLengthBase, double dbm) {
        this.waveLengthBase = waveLengthBase;
        this.dbm = dbm;
    }

    public WaveLengthBase getWaveLengthBase() {
        return waveLengthBase;
    }

    /**
     * @return the power in dBm; negative infinity when the light is below the meter's range
     */
    public double getDbm() {
        return dbm;
    }
}
