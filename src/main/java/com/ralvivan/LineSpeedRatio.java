/*
 * Turns a DSL line's current rate and maximum rate into a percentage, downstream and upstream
 * separately. Rates are read as strings such as "4000 Kbps" and have the unit removed. The result
 * is returned as a two-decimal string, or as "0" when a value is missing, is not numeric or gives
 * no finite ratio.
 */
package com.ralvivan;

public class LineSpeedRatio extends DslLineInfo{

    /**
     * Sets the inherited key names and the percent unit.
     */
    public LineSpeedRatio() {
        this.nameKey = "NameVl_Bi";
        this.upKey = "phy_up";
        this.downKey = "phy_down";
        unit = "%";
    }

    @Override
    public Object getDownValue() {
        try{
            String channel = (String) getValue("Channel");
            String CurrentSpeedOrg = (String) getValue("Downstream rate");
            String MaxSpeedOrg = (String) getValue("Downstream Max rate");
            // 去掉Kbps数字之外的单位
            String currentSpeed = CurrentSpeedOrg.replace("Kbps","").trim();
            // A non-numeric string makes this throw NumberFormatException, which the catch turns
            // into "0".
            Float fCurrentSpeed = new Float(currentSpeed);
            // 去掉Kbps数字之外的单位
            String maxSpeed = MaxSpeedOrg.replace("Kbps","").trim();
            XdslLog.logWarn("ssssssssss  MaxSpeed=", maxSpeed);
            Float fMaxSpeed = new Float(maxSpeed);

            XdslLog.logVerbose("TAG", "fCurrentSpeed = " + fCurrentSpeed);
            // For example, current 4000 and max 8000 give 4000 / 8000 * 100 = 50.0, which is
            // formatted as "50.00".
            Float Bi = (fCurrentSpeed / fMaxSpeed) * 100;
            String value = String.format("%.2f", Bi);
            XdslLog.logVerbose("TAG", "Bi = " + Bi);
            // Float division by zero does not throw. 0/0 gives NaN and 100/0 gives Infinity. Their
            // formatted forms contain 'N' and 'n', so both cases become "0".
            if(value.contains("N") || value.contains("n")){
                XdslLog.logError("Bi", "CurrentSpeedOrg:"+CurrentSpeedOrg+"  MaxSpeedOrg:"+MaxSpeedOrg+"  Bi:"+value);
                value = "0";
            }
            return value;
        }catch (Exception e){
            return "0";
        }
    }

    @Override
    public Object getUpValue() {
        try{
            String channel = (String) getValue("Channel");
            String CurrentSpeedOrg = (String) getValue("Upstream rate");

            XdslLog.logVerbose("TAG", "CurrentSpeedOrg = " + CurrentSpeedOrg);

            String MaxSpeedOrg = (String) getValue("Upstream Max rate");
            String currentSpeed = CurrentSpeedOrg.replace("Kbps","").trim();
            Float fCurrentSpeed = new Float(currentSpeed);
            XdslLog.logVerbose("TAG", "CurrentSpeedOrg = " + fCurrentSpeed);
            String maxSpeed = MaxSpeedOrg.replace("Kbps","").trim();
            Float fMaxSpeed = new Float(maxSpeed);

            // The ratio is multiplied by 100 only inside the format call, which gives the same
            // number as the downstream calculation.
            Float Bi = fCurrentSpeed / fMaxSpeed;
            XdslLog.logVerbose("TAG", "Bi = " + Bi);
            String value = String.format("%.2f", Bi*100);
            if(value.contains("N") || value.contains("n")){
                XdslLog.logError("Bi", "CurrentSpeedOrg:"+CurrentSpeedOrg+"  MaxSpeedOrg:"+MaxSpeedOrg+"  Bi:"+value);
                value = "0";
            }
            return value;
        }catch (Exception e){
            return "0";
        }
    }


}
