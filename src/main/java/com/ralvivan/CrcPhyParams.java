package com.ralvivan;

/**
 * nameKey must equal PhyLineFieldKeys.CRC. The interleaved and fast labels are the same string on
 * the remote and local sides, so both read one value.
 */
public class CrcPhyParams extends ErrorCounterBase {
    public CrcPhyParams() {
        String str = "NameVl_CRC";
        this.nameKey = str;
        this.remoteInterleavedLabel = "Rmt CRC0";
        this.remoteFastLabel = "Rmt CRC0";
        this.remoteMgmtLabel = "RemoteMgmtCRC0";
        this.farInterleavedLabel = "Far CRC Interleave";
        this.farFastLabel = "Far CRC Fast";
        this.farMgmtLabel = "RemoteMgmtCRC0";
        this.localInterleavedLabel = "Local CRC0";
        this.localFastLabel = "Local CRC0";
        this.localMgmtLabel = "LocalMgmtCRC0";
        this.nearInterleavedLabel = "Near CRC Interleave";
        this.nearFastLabel = "Near CRC Fast";
        this.nearMgmtLabel = "LocalMgmtCRC0";
    }
}
