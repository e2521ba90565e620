/*
 * Rates upstream quality as a message key from downstream SNR and attenuation, while its row map
 * shows fixed "-" placeholders.
 */
package com.ralvivan;

import java.util.HashMap;

public class UpstreamQosStatus extends DslLineInfo {
    public String placeholderText="-";
    public UpstreamQosStatus() {
        nameKey = "NameVl_YWZL";
        upKey = "phy_up";
        downKey = "phy_down";
        unit = "";
    }

    @Override
    public HashMap<String, Object> toPhyMap() {
        HashMap<String,Object> phyInfoMap=new HashMap<>();
        phyInfoMap.put(phyNameKey,  nameKey);         // key_name
        // The row uses placeholderText, not getUpValue, so the computed rating never reaches this
        // map.
        phyInfoMap.put(phyUpKey,  placeholderText);                 // up row value
        phyInfoMap.put(phyDownKey,  "-");               // down row value
        return phyInfoMap;
    }

    //calculate show value
    @Override
    public Object getUpValue() {
        // E.g. in showtime, SNR 8 and attenuation 40 give keyUpStream_Qos_Good; SNR under 6 or
        // attenuation 62.5 or more gives Bad; a null SNR or attenuation, or no showtime, gives
        // "-".
        Float snrDown = getSnrDown();
        if (null == snrDown) return "-";
        if (isShowtime()) {
            if (!(snrDown < 6)) {
                Float attnDown = getAttnDown();
                if (null == attnDown) return "-";
                else if (attnDown < 35.5)
                    return "keyUpStream_Qos_Perfect";
                else if (attnDown < 48.5)
                    return "keyUpStream_Qos_Good";
                else if (attnDown < 62.5)
                    return "keyUpStream_Qos_Normal";
            }
            return "keyUpStream_Qos_Bad";
        } else return "-";
    }

    @Override
    public Object getDownValue() {
        return "-";
    }

}
