/*
 * Holds the PON side's packet, byte and receive-error counters as longs, with getters and a
 * toString that labels the packet counts tx and rx.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * Frame counters of the PON side.
 */
public final class WanStatistics {
    /**
     * The fields are long, so byte counts above 2^31-1 (about 2 GB) fit without wrapping.
     */
    public long txPackets;
    public long rxPackets;
    public long txBytes;
    public long rxBytes;
    public long rxErrors;

    public long getTxPackets() {
        return txPackets;
    }

    public long getRxPackets() {
        return rxPackets;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public long getRxErrors() {
        return rxErrors;
    }

    @Override
    public String toString() {
        return "WanStatistics{tx=" + txPackets + ", rx=" + rxPackets + ", txBytes=" + txBytes + ", rxBytes=" + rxBytes + ", rxErrors=" + rxErrors + '}';
    }
}
