/*
 * Extends the shared SIP settings of VoIPCommon with a SIP domain, a SIP display number and the
 * H.248 gateway settings. One object can therefore carry the voice configuration for any of the
 * choices in VoIPCommon.SIPProtocol. Every field is public and has a matching getter and setter.
 * toString prints these fields first and then the inherited ones.
 */
package com.ralvivan.support.openapi.onu.bean;

public class VoIP extends VoIPCommon {

    public String VoIPAdvancedSIPDomain;

    public String VoIPBasicSIPDisplayNumber;

    public String VoIPH248DeviceID;
    /**
     * 2944 is the port registered for H.248 (Megaco) text transport. The local port and both
     * controller ports start at that value, so a caller that never sets one of the three ports
     * gets 2944.
     */
    public int VoIPH248MGPort = 2944;
    public String VoIPH248MGControler;
    public int VoIPH248MGControlerPort = 2944;
    public String VoIPH248SBMGControler;
    public int VoIPH248SBMGControlerPort = 2944;
    /**
     * Starts true, so a new instance already has this flag set even while the H.248 addresses and
     * the device ID are still null.
     */
    public boolean VoIPH248EphemeralTermIDUniform = true;
    /**
     * Has no initializer, so it stays 0 until it is set, unlike its neighbours, which start at
     * true or "A0".
     */
    public int VoIPH248EphemeralTermIDNum;
    public String VoIPH248PhysicalTermID = "A0";

    public String getVoIPAdvancedSIPDomain() {
        return VoIPAdvancedSIPDomain;
    }

    public String getVoIPBasicSIPDisplayNumber() {
        return VoIPBasicSIPDisplayNumber;
    }

    public String getVoIPH248DeviceID() {
        return VoIPH248DeviceID;
    }

    public int getVoIPH248EphemeralTermIDNum() {
        return VoIPH248EphemeralTermIDNum;
    }

    public String getVoIPH248MGControler() {
        return VoIPH248MGControler;
    }

    public int getVoIPH248MGControlerPort() {
        return VoIPH248MGControlerPort;
    }

    public int getVoIPH248MGPort() {
        return VoIPH248MGPort;
    }

    public String getVoIPH248PhysicalTermID() {
        return VoIPH248PhysicalTermID;
    }

    public String getVoIPH248SBMGControler() {
        return VoIPH248SBMGControler;
    }

    public int getVoIPH248SBMGControlerPort() {
        return VoIPH248SBMGControlerPort;
    }

    public boolean isVoIPH248EphemeralTermIDUniform() {
        return VoIPH248EphemeralTermIDUniform;
    }

    public void setVoIPAdvancedSIPDomain(String voIPAdvancedSIPDomain) {
        VoIPAdvancedSIPDomain = voIPAdvancedSIPDomain;
    }

    public void setVoIPBasicSIPDisplayNumber(String voIPBasicSIPDisplayNumber) {
        VoIPBasicSIPDisplayNumber = voIPBasicSIPDisplayNumber;
    }

    public void setVoIPH248DeviceID(String h248DeviceID) {
        VoIPH248DeviceID = h248DeviceID;
    }

    public void setVoIPH248EphemeralTermIDNum(int voIPH248EphemeralTermIDNum) {
        VoIPH248EphemeralTermIDNum = voIPH248EphemeralTermIDNum;
    }

    public void setVoIPH248EphemeralTermIDUniform(boolean voIPH248EphemeralTermIDUniform) {
        VoIPH248EphemeralTermIDUniform = voIPH248EphemeralTermIDUniform;
    }

    /**
     * The parameter has the same name as the field, so this. is needed here; the setters that take
     * lower-case parameter names assign directly.
     */
    public void setVoIPH248MGControler(String VoIPH248MGControler) {
        this.VoIPH248MGControler = VoIPH248MGControler;
    }

    public void setVoIPH248MGControlerPort(int voIPH248MGControlerPort) {
        VoIPH248MGControlerPort = voIPH248MGControlerPort;
    }

    public void setVoIPH248MGPort(int voIPH248MGPort) {
        VoIPH248MGPort = voIPH248MGPort;
    }

    public void setVoIPH248PhysicalTermID(String voIPH248PhysicalTermID) {
        VoIPH248PhysicalTermID = voIPH248PhysicalTermID;
    }

    public void setVoIPH248SBMGControler(String VoIPH248SBMGControler) {
        this.VoIPH248SBMGControler = VoIPH248SBMGControler;
    }

    public void setVoIPH248SBMGControlerPort(int voIPH248SBMGControlerPort) {
        VoIPH248SBMGControlerPort = voIPH248SBMGControlerPort;
    }

    @Override
    public String toString() {
        // The VoIPCommon text is appended last and begins with "\r\n", so the result spans two
        // lines: this class's fields first, then the common ones. A string field that was never
        // set prints as null, for example VoIPH248DeviceID='null'.
        return "VoIP{" +
                "VoIPAdvancedSIPDomain='" + VoIPAdvancedSIPDomain + '\'' +
                ", VoIPBasicSIPDisplayNumber='" + VoIPBasicSIPDisplayNumber + '\'' +
                ", VoIPH248DeviceID='" + VoIPH248DeviceID + '\'' +
                ", VoIPH248MGPort=" + VoIPH248MGPort +
                ", VoIPH248MGControler='" + VoIPH248MGControler + '\'' +
                ", VoIPH248MGControlerPort=" + VoIPH248MGControlerPort +
                ", VoIPH248SBMGControler='" + VoIPH248SBMGControler + '\'' +
                ", VoIPH248SBMGControlerPort=" + VoIPH248SBMGControlerPort +
                ", VoIPH248EphemeralTermIDUniform=" + VoIPH248EphemeralTermIDUniform +
                ", VoIPH248EphemeralTermIDNum=" + VoIPH248EphemeralTermIDNum +
                ", VoIPH248PhysicalTermID='" + VoIPH248PhysicalTermID + '\'' +
                '}' + super.toString();
    }
}
