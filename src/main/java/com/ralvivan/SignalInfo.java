/*
 * Mutable holder for one signal reading: a nullable dbm value and an int wavelength, bound to the
 * JSON keys dbm and waveLength.
 */
package com.ralvivan;

public class SignalInfo {
    @JsonName("dbm")
    public Double dbm;
    @JsonName("waveLength")
    public int waveLength;

    public Double getDbm() {
        return dbm;
    }

    public int getWaveLength() {
        return waveLength;
    }

    public void setDbm(Double dbm) {
        this.dbm = dbm;
    }

    public void setWaveLength(int waveLength) {
        this.waveLength = waveLength;
    }
}
