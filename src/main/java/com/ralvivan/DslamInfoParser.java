/*
 * Parses DSLAM data into a single key/value row stored under the name "DSLAM_info". parseConfig
 * stores the keys and builds dslamVector from them. It then adds the raw value when keys is null,
 * and a colon-reformatted value otherwise. getInfoValue supplies the lookups and returns "-" for a
 * missing entry.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DslamInfoParser extends DslamResultBase {

    public String keyName="KeyName";
    public String valueName="KeyValue";
    public String defaultValue ="-";

    public DslamInfoParser(List<Map<String, Object>> data) {
        super(data);
    }

    @Override
    public boolean parseConfig(String result,List<String> keys) {

        boolean success = true;

        // dslamVector must be set before the row is built, because getInfoValue reads it.
        this.lines = keys;
        dslamVector =parseValues(keys);

        // Earlier rows are cleared, so each parse leaves exactly one row.
        resultList.clear();

        if(keys==null)
        {
            resultList.add(getDslamInfoMap());
        }
        else
        {
            resultList.add(getFormattedDslamInfoMap());
        }

        if(resultList.size()<=0) {
            success = false;
        }

        return success;
    }

    public Object getInfoValue(String keyString)
    {
        if(dslamVector != null && dslamVector.containsKey(keyString))
        {
            return dslamVector.get(keyString);
        }
        // A missing key or a null dslamVector gives "-".
        return "-";
    }





    public HashMap<String,Object> getDslamInfoMap()
    {
        HashMap<String,Object> item  = new HashMap<>();
        item.put(keyName,"DSLAM_info");
        item.put(valueName,getInfoValue("DSLAM_info"));
        return item;
    }

    public HashMap<String,Object> getFormattedDslamInfoMap()
    {
        HashMap<String,Object> item  = new HashMap<>();
        item.put(keyName,"DSLAM_info");
        // The cast assumes a String value; the "-" fallback for a missing key satisfies it.
        String valueString = (String) getInfoValue("DSLAM_info");
        if(valueString.contains(":"))
        {
            // replaceAll treats ":" as a regex that matches a literal colon, so "a:b" becomes "a -
            // b".
            valueString = valueString.replaceAll(":", " - ");
        }

        item.put(valueName, valueString);
        return item;
    }

}
