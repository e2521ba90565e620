/*
 * Turns lines into frequency rows: parseValues builds valueMap, then fillRows reads keys "0", "1"
 * and upward, adding a row of name, index times 4.3125 to one decimal, and value. Consumed keys
 * are removed from valueMap; the result says whether any row was made.
 */
package com.ralvivan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DslRowFiller extends ConfigBase {
    public DslRowFiller(List<Map<String, Object>> list) {
        super(list);
        if (this.rows == null) {
            this.rows = new ArrayList();
        }
    }

    @Override // com.ralvivan.ConfigBase
    public boolean fillRows(List<String> list) {
        this.valueMap = parseValues(list);
        this.rows.clear();
        HashMap hashMap = null;
        // Stops at the first gap: with keys 0, 1 and 3, two rows are made and "3" stays in
        // valueMap. Index 3 would format 12.9375 as "12.9".
        for (int i = 0; !"".equals(lookupValue("" + i)); i++) {
            hashMap = new HashMap();
            hashMap.put("name", "" + i);
            hashMap.put("Frequnce", String.format("%.1f", Float.valueOf(i * 4.3125f)));
            hashMap.put("Value", lookupValue("" + i));
            this.valueMap.remove("" + i);
            this.rows.add(hashMap);
        }
        return this.rows.size() > 0;
    }

    /**
     * An absent key gives "" while valueMap exists, and "NULL" when valueMap is null.
     */
    public Object lookupValue(String key) {
        String fallback;
        Map<String, Object> map = this.valueMap;
        if (map != null) {
            if (map.containsKey(key)) {
                return this.valueMap.get(key);
            }
            fallback = "";
        } else {
            fallback = "NULL";
        }
        return fallback;
    }
}
