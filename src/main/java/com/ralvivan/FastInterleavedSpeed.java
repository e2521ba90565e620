/*
 * Works out interleaved and fast-channel up/down rates from a parameter map and turns them into
 * name/up/down row maps. load keeps the map and resets the four rate fields. It then reads either
 * the Tx/Rx line rates, when a registered DslConfig reports support, or the fixed-column AS/LS
 * strings. Finally it zeroes the fast rates if either interleaved rate is positive, and appends
 * "kbps" to all four. buildFastRateMap and buildInterleavedRateMap read the fields that load
 * fills.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

public class FastInterleavedSpeed {


    public String interleavedRateName = "NameVl_InterleavedRate";
    public String fastRateName = "NameVl_FastChannelRate";

    public String fastDownstreamRate;
    public String fastUpstreamRate;
    public String downstreamRate;
    public String upstreamRate;


    public String phyUpKey = "phy_up";
    public String phyDownKey = "phy_down";
    public String phyNameKey = "phy_name";

    /**
     * Set by load and read through getParam by both rate readers.
     */
    public Map<String,Object> params;

    public void load(Map<String,Object> params)
    {
        this.params = params;
        reset();

        if(hasDslConfigSupport())
        {
            readLineRates();
        }
        else
        {
            readAsLsRates();
        }

        // A rate that cannot be parsed, such as "-", throws NumberFormatException and leaves its
        // value at 0; if the downstream rate parses but the upstream one fails, the downstream
        // value keeps what it parsed, because it was assigned first.
        int mretInterleavedDown = 0;
        int mretInterleavedUp = 0;
        try {
            mretInterleavedDown = Integer.valueOf(downstreamRate);
            mretInterleavedUp = Integer.valueOf(upstreamRate);
        } catch (NumberFormatException e) {

            e.printStackTrace();
            XdslLog.logError("FastAndInterleavedSpeed", "交织模式判断时失误");
        }

        XdslLog.logWarn("FastAndInterleavedSpeed", "mretInterleavedUp" + upstreamRate);
        XdslLog.logWarn("FastAndInterleavedSpeed", "mretInterleavedDown" + downstreamRate);
        // A positive interleaved rate in either direction forces both fast rates to "0"; for
        // example, downstream "8000" with upstream "0" ends with both fast rates at "0kbps".
        if (mretInterleavedDown > 0 || mretInterleavedUp > 0) {
            fastDownstreamRate = "0";
            fastUpstreamRate = "0";
        }

        // The suffix is added only after the numeric check, so parsing sees bare numbers; a "-"
        // rate ends up as "-kbps".
        fastDownstreamRate += "kbps";
        fastUpstreamRate += "kbps";
        downstreamRate += "kbps";
        upstreamRate += "kbps";
    }

    /**
     * Tx goes to upstream and Rx to downstream; a missing key yields "0" from getParam, and a
     * non-String value makes the cast throw ClassCastException.
     */
    public void readLineRates()
    {
        //设置交织上行速率
        upstreamRate = (String) getParam("Tx Line Rate(kbps)");
        //设置交织下行速率
        downstreamRate = (String) getParam("Rx Line Rate(kbps)");

        //无fast相关信息
        fastUpstreamRate = "0";
        fastDownstreamRate = "0";
    }

    /**
     * Cuts each of the four strings at fixed character columns: the AS strings give the
     * interleaved rate from chars 17–27 and the fast rate from char 29 onward, and the LS strings
     * give interleaved from chars 0–8 and fast from chars 10–15.
     */
    public void readAsLsRates()
    {

        String as0 = (String) getParam("AS0(kbps)");
        String as1 = (String) getParam("AS1(kbps)");
        String ls0 = (String) getParam("LS0(kbps)");
        String ls1 = (String) getParam("LS1(kbps)");
        String as0_interleaved="", as0_fast="", as1_interleaved="", as1_fast="", ls0_interleaved="", ls0_fast="", ls1_interleaved="", ls1_fast="";
        // All four strings need at least 30 characters so that every substring stays in range; a
        // missing key returns "0", whose length of 1 fails this test and sets every rate to "-".
        if(as0.length()>=30 && as1.length()>=30 && ls0.length()>=30 && ls1.length()>=30) {
            as0_interleaved = as0.substring(17, 28).trim();
            as0_fast = as0.substring(29, as0.length()).trim();
            as1_interleaved = as1.substring(17, 28).trim();
            as1_fast = as1.substring(29, as1.length()).trim();
            ls0_interleaved = ls0.substring(0, 9).trim();
            ls0_fast = ls0.substring(10, 16).trim();
            ls1_interleaved = ls1.substring(0, 9).trim();
            ls1_fast = ls1.substring(10, 16).trim();

            // When both AS0 fields are "0", the downstream pair comes from AS1; otherwise AS0
            // supplies it.
            if("0".equals(as0_interleaved) && "0".equals(as0_fast))//如果参数以0打头，则为交织通道
            {
                fastDownstreamRate = as1_fast;
                downstreamRate = as1_interleaved;
            }
            else
            {
                fastDownstreamRate = as0_fast;
                downstreamRate = as0_interleaved;
            }
            // The upstream pair picks LS1 over LS0 by the same rule.
            if("0".equals(ls0_interleaved) && "0".equals(ls0_fast))//如果参数以0打头，则为交织通道
            {
                fastUpstreamRate = ls1_fast;
                upstreamRate = ls1_interleaved;
            }
            else
            {
                fastUpstreamRate = ls0_fast;
                upstreamRate = ls0_interleaved;
            }
        }
        else
        {
            fastUpstreamRate = "-";
            fastDownstreamRate = "-";
            upstreamRate = "-";
            downstreamRate = "-";
        }
    }

    /**
     * Returns "0" rather than null when params is null or lacks the key, so the String casts in
     * the readers get a value for any missing key.
     */
    public Object getParam(String keyString)
    {
        if(params != null && params.containsKey(keyString))
        {
            return params.get(keyString);
        }
        return "0";
    }

    /**
     * This builder and buildInterleavedZeroMap use the same key layout with fixed "0" values and
     * do not depend on load.
     */
    public HashMap<String, Object> buildFastRateZeroMap()
    {
        HashMap<String,Object> item = new HashMap<>();
        item.put(phyNameKey, fastRateName);
        item.put(phyUpKey, "0");
        item.put(phyDownKey, "0");
        return item;
    }

    public HashMap<String, Object> buildInterleavedZeroMap()
    {
        HashMap<String,Object> item = new HashMap<>();
        item.put(phyNameKey, interleavedRateName);
        item.put(phyUpKey, "0");
        item.put(phyDownKey, "0");
        return item;
    }

    public HashMap<String, Object> buildFastRateMap()
    {
        HashMap<String,Object> item = new HashMap<>();
        item.put(phyNameKey, fastRateName);
        item.put(phyUpKey, fastUpstreamRate);
        item.put(phyDownKey, fastDownstreamRate);
        return item;
    }

    public HashMap<String, Object> buildInterleavedRateMap()
    {
        HashMap<String,Object> item = new HashMap<>();
        item.put(phyNameKey, interleavedRateName);
        item.put(phyUpKey, upstreamRate);
        item.put(phyDownKey, downstreamRate);
        return item;
    }

    /**
     * Looks up the DslConfig entry in DslRegistry; an absent entry counts as unsupported, and
     * otherwise the entry's isSupported decides.
     */
    public boolean hasDslConfigSupport()
    {
        DslConfig item = (DslConfig)DslRegistry.getById(DslRegistry.DslId.idDslConfig);
        if(item == null)
        {
            return false;
        }
        return item.isSupported();
    }


    /**
     * Clears the results of an earlier load before the new reads overwrite them.
     */
    public void reset()
    {
        //设置交织速率
        upstreamRate = "0kbps";
        downstreamRate = "0kbps";
        //设置fast速率
        fastUpstreamRate = "0kbps";
        fastDownstreamRate = "0kbps";
    }
}
