/*
 * Reports line usage as a percentage, current rate over maximum rate, for each direction,
 * formatted to two decimals. The constructor sets the inherited keys and a "%" unit. Both getters
 * read raw strings through the inherited getValue, so their results depend on the data the
 * DslLineInfo base holds. Any failure yields "0".
 */
package com.ralvivan;

import java.util.Locale;

public class SpeedUsageInfo extends DslLineInfo {

    public SpeedUsageInfo()
    {
        nameKey= "NameVl_Bi";
        upKey = "phy_up";
        downKey = "phy_down";
        unit="%";
    }

    @Override
    public Object getDownValue() {
        // Stays "0" if any step throws: a missing value, a non-String value, or text that Float
        // cannot parse all end in the empty catch.
        String BiValue = "0";
        try
        {
            String channel = (String)getValue("Channel");
            String CurrentSpeedOrg = (String)getValue("Downstream rate");

            String MaxSpeedOrg = (String)getValue("Downstream Max rate");

            // Strips the "Kbps" suffix before parsing; for example, "8000 Kbps" becomes "8000"
            // after the trim.
            String s = CurrentSpeedOrg.replace("Kbps", "");
            String s1 = s.trim();
            Float fCurrentSpeed = new Float(s1);
            String s2 = MaxSpeedOrg.replace("Kbps", "");
            String s3 = s2.trim();
            XdslLog.logWarn("ssssssssss  MaxSpeed=", s3);
            Float fMaxSpeed = new Float(s3);
            XdslLog.logVerbose("TAG", "fCurrentSpeed = " + fCurrentSpeed);

            // Example: current 8000 and maximum 16000 give 0.5 × 100 = 50.0, which is formatted as
            // "50.00".
            float Bi = (fCurrentSpeed.floatValue() / fMaxSpeed.floatValue()) * 100.0f;

            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is.
            BiValue = String.format(Locale.ENGLISH, "%.2f", Bi).toString();
            XdslLog.logVerbose("TAG", "Bi = " + Bi);

            // "NaN" or "Infinity" means the rates could not be used
            if (BiValue.contains("N")||BiValue.contains("n"))
            {

                // A zero maximum rate ends up here: 8000/0 formats as "Infinity", and 0/0 formats
                // as "NaN".
                XdslLog.logError("Bi", "CurrentSpeedOrg:"+CurrentSpeedOrg+"  MaxSpeedOrg:"+MaxSpeedOrg+"  Bi:"+BiValue);
                BiValue = "0";
            }
        }
        catch(Exception e){}

        return BiValue;
    }

    @Override
    public Object getUpValue() {
        // Same computation as getDownValue, but using the upstream keys.
        String BiValue = "0";

        try
        {
            String channel = (String)getValue("Channel");
            String CurrentSpeedOrg = (String)getValue("Upstream rate");
            XdslLog.logVerbose("TAG", "CurrentSpeedOrg = " + CurrentSpeedOrg);
            String MaxSpeedOrg = (String)getValue("Upstream Max rate");
            String s = CurrentSpeedOrg.replace("Kbps", "");
            String s1 = s.trim();
            Float fCurrentSpeed = new Float(s1);
            XdslLog.logVerbose("TAG", "CurrentSpeedOrg = " + fCurrentSpeed);

            String s2 = MaxSpeedOrg.replace("Kbps", "");
            String s3 = s2.trim();
            Float fMaxSpeed = new Float(s3);
            // Boxed Float division gives the same value as the primitive division in getDownValue.
            Float value = fCurrentSpeed / fMaxSpeed;
            XdslLog.logVerbose("TAG", "Bi = " + value);
            Float Bi = value * 100.0f;

            BiValue = String.format(Locale.ENGLISH, "%.2f", Bi).toString();

            if (BiValue.contains("N")||BiValue.contains("n"))
            {

                XdslLog.logError("Bi", "CurrentSpeedOrg:"+CurrentSpeedOrg+"  MaxSpeedOrg:"+MaxSpeedOrg+"  Bi:"+BiValue);
                BiValue = "0";
            }
        }
        catch(Exception e){}
        return BiValue;
    }
}
