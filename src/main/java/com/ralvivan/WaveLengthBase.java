package com.ralvivan;

import com.ralvivan.support.openapi.StPonTest;

/**
 * The wavelengths the optical power meter measures, with the code the meter's commands carry.
 */
public enum WaveLengthBase {
    WL850(850, 0), WL1300(1300, 1), WL1310(1310, 2), WL1490(1490, 3), WL1550(1550, 4), WL1577(1577, 5),
    WL1625(1625, 6), WL1270(1270, 7);

    public final int nm;
    public final byte code;

    WaveLengthBase(int nm, int code) {
        this.nm = nm;
        this.code = (byte) code;
    }

    /**
     * @return the base of the wavelength in nm, or null when the meter has none
     */
    public static WaveLengthBase fromNm(int nm) {
        for (WaveLengthBase w : values()) {
            if (w.nm == nm) return w;
        }
        return null;
    }

    public StPonTest.WaveLength getWaveLength() {
        for (StPonTest.WaveLength w : StPonTest.WaveLength.values()) {
            if (w.getWaveLenthByNm() == nm) return w;
        }
        return null;
    }
}
