/*
 * Parses the modem's statistics lines into a value map, then adds one row per error counter in the
 * order of the counters array.
 */
package com.ralvivan;

import com.ralvivan.DslCommands.DslKeys.PhyLineKeys.PhyLineFieldKeys;

import java.util.List;
import java.util.Map;

/**
 * The error counters (CRC, HEC, FEC, NCD, OCD, SFErr, LOS, LCD), one phy_name/phy_up/phy_down
 * row each.
 */
public class DslStatsCountersData extends ConfigBase {
    /**
     * Each entry builds its row from the same value map. HEC, FEC and NCD use DslLineBase with
     * their up and down keys, and the other five use their own DslLineInfo subclasses.
     */
    public DslLineInfo[] counters = {
            new CrcDslLineInfo(),
            new DslLineBase(PhyLineFieldKeys.HEC, "HEC Up", "HEC Down", ""),
            new DslLineBase(PhyLineFieldKeys.FEC, "FEC Up", "FEC Down", ""),
            new DslLineBase(PhyLineFieldKeys.NCD, "NCD Up", "NCD Down", ""),
            new OcdPhyParams(),
            new SfErrorLabels(),
            new LosStrings(),
            new LcdNameLabels(),
    };

    public DslStatsCountersData(List<Map<String, Object>> rows) {
        super(rows);
    }

    @Override
    public boolean fillRows(List<String> lines) {
        this.lines = lines;
        valueMap = parseValues(lines);
        rows.clear();
        // Rows are cleared before this check, so null lines leave no rows and return false.
        if (lines == null) {
            return false;
        }
        for (DslLineInfo counter : counters) {
            rows.add(counter.build(valueMap));
        }
        return true;
    }
}
