package com.ralvivan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The line condition: one row holding the training parameters under their keys
 * (DslTrainingKeys.PARAM_KEYS), read from the rows the modem names by PARAM_DISPLAY_NAMES.
 */
public class DslConfig extends ConfigBase {
    public DslConfig(List<Map<String, Object>> rows) {
        super(rows);
    }

    @Override
    public boolean fillRows(List<String> lines) {
        this.lines = lines;
        valueMap = parseValues(lines);
        rows.clear();
        if (lines == null) {
            return false;
        }
        String[] names = DslCommands.DslKeys.DslTrainingKeys.PARAM_DISPLAY_NAMES;
        String[] keys = DslCommands.DslKeys.DslTrainingKeys.PARAM_KEYS;
        Map<String, Object> row = new HashMap<String, Object>();
        for (int i = 0; i < names.length; i++) {
            if (valueMap.containsKey(names[i])) {
                row.put(keys[i], valueMap.get(names[i]));
            }
        }
        if (row.isEmpty()) {
            return false;
        }
        rows.add(row);
        return true;
    }

    /**
     * The line is up (trained) when its Oper Status is Showtime.
     */
    public boolean isActive() {
        Object status = valueMap == null ? null : valueMap.get("Oper Status");
        return status != null && ((String) status).contains("Showtime");
    }

    /**
     * The line's Oper Status as the modem wrote it.
     */
    public Object getDetail() {
        return valueMap == null ? null : valueMap.get("Oper Status");
    }

    /**
     * The modem reports its line rates as Tx/Rx Line Rate rows.
     */
    public boolean isSupported() {
        return valueMap != null && valueMap.containsKey("Rx Line Rate(kbps)");
    }
}
