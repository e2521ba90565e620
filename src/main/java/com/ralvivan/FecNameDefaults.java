/*
 * Sets the inherited error-counter labels to FEC names.
 */
package com.ralvivan;

/**
 * FEC名称
 *
 */
public class FecNameDefaults
        extends
        ErrorCounterBase {

    /**
     * The remote and local sides each reuse one label for the interleaved and fast paths. The far
     * and near management labels repeat the remote and local ones.
     */
    public FecNameDefaults() {
        nameKey = "NameVl_FEC";
        remoteInterleavedLabel = "Rmt FEC0";
        remoteFastLabel = "Rmt FEC0";
        remoteMgmtLabel = "RemoteMgmtFEC0";
        farInterleavedLabel = "Far FEC Interleave";
        farFastLabel = "Far FEC Fast";
        farMgmtLabel = "RemoteMgmtFEC0";

        localInterleavedLabel = "Local FEC0";
        localFastLabel = "Local FEC0";
        localMgmtLabel = "LocalMgmtFEC0";
        nearInterleavedLabel = "Near FEC Interleave";
        nearFastLabel = "Near FEC Fast";
        nearMgmtLabel = "LocalMgmtFEC0";
    }
}
