package com.ralvivan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the parsers of table replies ("wan show"): each table line
 * "Interface VCC Service Status IP" is read into dslamVector as interface -> VCC, and the
 * parser fills vectorPVCList, the server's row list.
 */
public abstract class DslamResultBase extends ConfigBase {
    public List resultList;
    public Map<String, Object> dslamVector;
    public List<Map<String, Object>> vectorPVCList;

    public DslamResultBase(List<Map<String, Object>> rows) {
        super(rows);
        this.vectorPVCList = this.rows;
        this.resultList = this.rows;
    }

    public abstract boolean parseConfig(String name, List<String> lst);

    @Override
    public boolean fillRows(List<String> lines) {
        if (lines == null) {
            vectorPVCList.clear();
            return false;
        }
        return parseConfig(null, lines);
    }

    public Map<String, Object> parseResult(String name, List<String> lst) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (String line : lst) {
            String[] t = line.trim().split("\\s+");
            if (t.length < 2 || !t[1].matches("\\d+\\.\\d+\\.\\d+")) {
                continue;
            }
            if (t[0].startsWith("ipoe")) {
                map.put("ipoe", t[1]);
                if (t.length > 3) map.put("state", t[3]);
                if (t.length > 4) map.put("ip", t[4]);
            } else {
                map.put(t[0], t[1]);
            }
        }
        return map;
    }
}
