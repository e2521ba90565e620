/*
 * Reads up and down SNR from a values map into two display strings, replacing both with "-" for
 * VDSL connections, and returns them as a three-entry row keyed by the phy keys.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

public class SnrDisplay extends DslLineInfo {
    //SNR defined
    public  String snrDown;
    public  String snrUp;
    public SnrDisplay() {
        nameKey = "NameVl_SnrMargin";
        upKey = "SNR (dB) Up";
        downKey = "SNR (dB) Down";
        unit = "dB";
    }

    public void updateFrom(Map<String, Object> candidateMap) {
        this.values = candidateMap;

        Object oConnStandard = getValue("Conn_Standard");
        String sConnStandard = (String) oConnStandard;
        //provide show value
        final Object  upTmp    = getValue(upKey);
        final Object  downTmp  = getValue(downKey);

        snrUp= (String)normalizeValue(upTmp);
        snrDown=(String) normalizeValue(downTmp);

        // A null Conn_Standard throws NullPointerException here, after the SNR fields have already
        // been set.
        if (sConnStandard.contains("VDSL")) {
            snrDown = "-";// nil
            snrUp = "-";// nil
        }
    }

    public HashMap<String, Object> toMap() {
        // The row uses snrUp and snrDown from the last updateFrom, so both are null if updateFrom
        // was never called.
        onParsed();
        HashMap<String,Object> phyInfoMap=new HashMap<>();
        phyInfoMap.put(phyNameKey,  nameKey);         // key_name
        phyInfoMap.put(phyUpKey,    snrUp);                 // up row value
        phyInfoMap.put(phyDownKey,  snrDown);               // down row value

        return phyInfoMap;
    }
}
