package com.ralvivan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the modem reply parsers: reads the reply lines into valueMap and fills rows, the list
 * the server turns into bundles.
 */
public abstract class ConfigBase {
    public List<Map<String, Object>> rows;
    public Map<String, Object> valueMap;
    public List<String> lines;

    public ConfigBase(List<Map<String, Object>> rows) {
        this.rows = rows != null ? rows : new ArrayList<Map<String, Object>>();
    }

    /**
     * Parses the reply lines; a null reply clears the rows.
     *
     * @return true when rows were filled
     */
    public abstract boolean fillRows(List<String> lines);

    /**
     * "Key: value" lines give key -> value. A line holding a two-column value ("SNR (dB): 12.5
     * 9.1", down then up, as the modem prints its table) gives "Key Down" and "Key Up".
     */
    public Map<String, Object> parseValues(List<String> lines) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (lines == null) {
            return map;
        }
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            String[] cols = value.split("\\s+");
            if (cols.length == 2 && isNumber(cols[0]) && isNumber(cols[1])) {
                map.put(key + " Down", cols[0]);
                map.put(key + " Up", cols[1]);
            } else {
                map.put(key, value);
            }
        }
        // the training parameters are also read under their keys ("Conn_Standard", "Oper_Status")
        String[] names = DslCommands.DslKeys.DslTrainingKeys.PARAM_DISPLAY_NAMES;
        for (int i = 0; i < names.length; i++) {
            if (map.containsKey(names[i])) {
                map.put(DslCommands.DslKeys.DslTrainingKeys.PARAM_KEYS[i], map.get(names[i]));
            }
        }
        return map;
    }

    private static boolean isNumber(String s) {
        return s.matches("-?[0-9.]+");
    }
}
