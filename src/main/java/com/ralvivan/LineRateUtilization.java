/*
 * Reports line rate as a percentage of line capability for each direction, read from the values
 * map and formatted to two decimals, with "0" as the result whenever parsing fails.
 */
package com.ralvivan;

//Line usage rate
public class LineRateUtilization extends DslLineInfo {

    public LineRateUtilization() {
        nameKey = "NameVl_Bi";
        upKey = "phy_up";
        downKey = "phy_down";
        unit = "%";
    }

    @Override
    public Object getDownValue() {
        String strRet = "0";

        // Any exception, from a null or non-string value or an unparsable number, is caught below
        // and leaves "0".
        try {
            String CurrentSpeedOrg = (String) getValue("Rx Line Rate(kbps)");
            String MaxSpeedOrg = (String) getValue("Rx Line Capability");
            // Values may carry a kbps suffix; e.g. "40000 kbps" over "80000 kbps" gives 0.5 and
            // "50.00".
            String strCurrent = CurrentSpeedOrg.replace("kbps", "").trim();
            Float current = Float.valueOf(strCurrent);
            String strMax = MaxSpeedOrg.replace("kbps", "").trim();
            XdslLog.logWarn("ssssssssss  MaxSpeed=", strMax);

            Float max = Float.valueOf(strMax);
            Float bl = current / max;
            String strBl = String.format("%.2f", bl * 100);

            // A zero capability makes bl NaN or Infinity, and both formatted texts contain an n,
            // so the result stays "0" and the raw strings are logged.
            if (!strBl.contains("N") && !strBl.contains("n")) {
                strRet = strBl;
            } else {
                XdslLog.logError("Bi", "CurrentSpeedOrg:" + CurrentSpeedOrg + "  MaxSpeedOrg:" + MaxSpeedOrg + "  Bi:" + strBl);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return strRet;

    }

    @Override
    public Object getUpValue() {
        String strRet = "0";

        try {
            String tx_line_rate = (String) getValue("Tx Line Rate(kbps)");
            String tx_bw_ability = (String) getValue("Tx Line Capability");

            String strCurrent = tx_line_rate.replace("kbps", "").trim();
            String strMax = tx_bw_ability.replace("kbps", "").trim();

            Float current = Float.valueOf(strCurrent);
            Float max = Float.valueOf(strMax);
            Float bl = current / max;

            strRet = String.format("%.2f", bl * 100);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return strRet;

    }


}
