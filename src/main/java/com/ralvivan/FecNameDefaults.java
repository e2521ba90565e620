package com.ralvivan;

/**
 * FEC名称
 *
 */
public class FecNameDefaults
        extends
        ParamNameSet {

    /**
     * Each side reuses one key for its FEC and alternate entries, and one key for both management
     * entries.
     */
    public FecNameDefaults() {
        nameKey = "NameVl_FEC";
        farFecKey = "Rmt FEC0";
        farFecAltKey = "Rmt FEC0";
        farMgmtKey = "RemoteMgmtFEC0";
        farInterleaveKey = "Far FEC Interleave";
        farFastKey = "Far FEC Fast";
        farMgmtAltKey = "RemoteMgmtFEC0";

        nearFecKey = "Local FEC0";
        nearFecAltKey = "Local FEC0";
        nearMgmtKey = "LocalMgmtFEC0";
        nearInterleaveKey = "Near FEC Interleave";
        nearFastKey = "Near FEC Fast";
        nearMgmtAltKey = "LocalMgmtFEC0";
    }
}
