/*
 * Wraps a map of line values and builds row maps keyed by four public key names, which can be
 * changed.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

/**
 * dsl信息表 管理线路参数["频带数","衰减","信噪比","发射功率"]
 *
 */
public class LineInfoTable {
    public Map<String, Object> values;
    public String nameKey = "name";
    public String attenuationKey = "BandAttenuation";
    public String snrKey = "BandSNR";
    public String txPowerKey = "TxPower";

    public LineInfoTable(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * Fills the three value columns with dash. Field initializers run before the constructor body,
     * so dash is already set even though it is declared below.
     */
    public HashMap<String, Object> createDefaultRow(String name) {
        HashMap<String, Object> row = new HashMap<>();
        row.put(nameKey, name);
        row.put(attenuationKey, dash);
        row.put(snrKey, dash);
        row.put(txPowerKey, dash);
        return row;
    }

    public HashMap<String, Object> createRow(String name, String attenuation, String snr, String txPower) {
        HashMap<String, Object> row = new HashMap<>();
        row.put(nameKey, name);
        row.put(attenuationKey, attenuation);
        row.put(snrKey, snr);
        row.put(txPowerKey, txPower);
        return row;
    }

    public String dash = "-";

    /**
     * Returns the literal "-" rather than dash when the map is null or lacks the key; a key mapped
     * to null returns null.
     */
    public Object get(String key) {
        if (values != null && values.containsKey(key)) {
            return values.get(key);
        } else return "-";
    }

}
