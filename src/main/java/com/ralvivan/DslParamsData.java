/*
 * Parses the modem's parameter lines into a value map and rebuilds six rows from it, in this
 * order: fast rate, interleaved rate, max rates, SNR margin, attenuation and TX power. Each row
 * comes from one of the helper fields.
 */
package com.ralvivan;

import com.ralvivan.DslCommands.DslKeys.PhyRateKeys.PhyRateFieldKeys;

import java.util.List;
import java.util.Map;

/**
 * The line parameters: fast and interleaved rates, max rates, SNR margin, attenuation and TX
 * power, one phy_name/phy_up/phy_down row each.
 */
public class DslParamsData extends ConfigBase {
    public FastInterleavedSpeed speed = new FastInterleavedSpeed();
    public MaxSpeedStrings maxSpeed = new MaxSpeedStrings();
    public SnrDisplay snr = new SnrDisplay();
    /**
     * Attenuation and TX power use the plain DslLineBase with this row name and the keys the value
     * map holds for their up and down figures.
     */
    public DslLineBase lineAttn = new DslLineBase(PhyRateFieldKeys.LINE_ATTN, "Attn(dB) Up", "Attn(dB) Down", "dB");
    public DslLineBase txPower = new DslLineBase(PhyRateFieldKeys.TX_POWER, "Pwr(dBm) Up", "Pwr(dBm) Down", "dBm");

    public DslParamsData(List<Map<String, Object>> rows) {
        super(rows);
    }

    @Override
    public boolean fillRows(List<String> lines) {
        this.lines = lines;
        valueMap = parseValues(lines);
        rows.clear();
        // rows is cleared before this check, so null lines leave no rows and return false.
        if (lines == null) {
            return false;
        }
        // speed is loaded from the value map before its two rate maps are built from it.
        speed.load(valueMap);
        rows.add(speed.buildFastRateMap());
        rows.add(speed.buildInterleavedRateMap());
        rows.add(maxSpeed.build(valueMap));
        snr.updateFrom(valueMap);
        rows.add(snr.toMap());
        rows.add(lineAttn.build(valueMap));
        rows.add(txPower.build(valueMap));
        return true;
    }
}
