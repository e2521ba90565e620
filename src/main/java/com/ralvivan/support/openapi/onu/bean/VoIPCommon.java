/*
 * Holds the basic SIP account and server settings that voice configurations share. It also defines
 * two enums: VoipStatus, with values from up to disabled, and SIPProtocol, the signalling choice.
 * VoIP extends this class with domain and H.248 fields, and its toString appends this class's
 * output. Fields are public with matching getters and setters, and none is validated, so any
 * string or int, including null or an out-of-range port, is accepted.
 */
package com.ralvivan.support.openapi.onu.bean;

public class VoIPCommon {

    /**
     * The constants are lower case, so name() and toString() return strings such as "up" or
     * "disabled" exactly as written.
     */
    public static enum VoipStatus {
        up,
        initializing,
        registering,
        unregistering,
        error,
        disabled
    }

    /**
     * Chosen through VoIPSIPProtocol, which has no initializer and so is null on a new instance
     * until a caller sets SIP, IMSSIP or H248.
     */
    public static enum SIPProtocol {
        SIP,
        IMSSIP,
        H248
    }



    //基本设置
    public SIPProtocol VoIPSIPProtocol;

    public String VoIPBasicRegistrarServer;//注册服务器
    /**
     * 5060 is the standard SIP port. The registrar, proxy and outbound proxy ports all start
     * there, while their server addresses start unset.
     */
    public int VoIPBasicRegistrarServerPort = 5060;
    public String VoIPBasicSIPProxyAddr;//代理服务器
    public int VoIPBasicSIPProxyPort = 5060;
    /**
     * The other address strings start null, but this one starts as an empty string, so toString
     * shows '' here rather than 'null'.
     */
    public String VoIPBasicSIPOutboundProxyAddr = "";//出口代理IP
    public int VoIPBasicSIPOutboundProxyPort = 5060;//出口代理IP端口
    public String VoIPBasicSIPPrePrxServer;//预静默处理服务器
    public String VoIPBasicSIPAuthenticationName;//用户名
    public String VoIPBasicSIPPassword;//密码
    public String VoIPBasicSIPDisplayName;//电话呼叫显示名

    /**
     * Starts true, so a new configuration has its port enabled unless a caller sets this to false.
     */
    public boolean VoIPBasicPortEnable = true;


    public String getVoIPBasicRegistrarServer() {
        return VoIPBasicRegistrarServer;
    }

    public int getVoIPBasicRegistrarServerPort() {
        return VoIPBasicRegistrarServerPort;
    }

    public String getVoIPBasicSIPAuthenticationName() {
        return VoIPBasicSIPAuthenticationName;
    }

    public String getVoIPBasicSIPDisplayName() {
        return VoIPBasicSIPDisplayName;
    }

    public String getVoIPBasicSIPOutboundProxyAddr() {
        return VoIPBasicSIPOutboundProxyAddr;
    }

    public int getVoIPBasicSIPOutboundProxyPort() {
        return VoIPBasicSIPOutboundProxyPort;
    }

    public String getVoIPBasicSIPPassword() {
        return VoIPBasicSIPPassword;
    }

    public String getVoIPBasicSIPPrePrxServer() {
        return VoIPBasicSIPPrePrxServer;
    }

    public String getVoIPBasicSIPProxyAddr() {
        return VoIPBasicSIPProxyAddr;
    }

    public int getVoIPBasicSIPProxyPort() {
        return VoIPBasicSIPProxyPort;
    }

    public SIPProtocol getVoIPSIPProtocol() {
        return VoIPSIPProtocol;
    }

    public boolean isVoIPBasicPortEnable() {
        return VoIPBasicPortEnable;
    }

    public void setVoIPBasicPortEnable(boolean voIPBasicPortEnable) {
        VoIPBasicPortEnable = voIPBasicPortEnable;
    }

    public void setVoIPBasicRegistrarServer(String voIPBasicRegistrarServer) {
        VoIPBasicRegistrarServer = voIPBasicRegistrarServer;
    }

    public void setVoIPBasicRegistrarServerPort(int voIPBasicRegistrarServerPort) {
        VoIPBasicRegistrarServerPort = voIPBasicRegistrarServerPort;
    }

    public void setVoIPBasicSIPAuthenticationName(String voIPBasicSIPAuthenticationName) {
        VoIPBasicSIPAuthenticationName = voIPBasicSIPAuthenticationName;
    }

    public void setVoIPBasicSIPDisplayName(String voIPBasicSIPDisplayName) {
        VoIPBasicSIPDisplayName = voIPBasicSIPDisplayName;
    }

    public void setVoIPBasicSIPOutboundProxyAddr(String VoIPBasicSIPOutboundProxyAddr) {
        this.VoIPBasicSIPOutboundProxyAddr = VoIPBasicSIPOutboundProxyAddr;
    }

    public void setVoIPBasicSIPOutboundProxyPort(int voIPBasicSIPOutboundProxyPort) {
        VoIPBasicSIPOutboundProxyPort = voIPBasicSIPOutboundProxyPort;
    }

    public void setVoIPBasicSIPPassword(String voIPBasicSIPPassword) {
        VoIPBasicSIPPassword = voIPBasicSIPPassword;
    }

    public void setVoIPBasicSIPPrePrxServer(String voIPBasicSIPPrePrxServer) {
        VoIPBasicSIPPrePrxServer = voIPBasicSIPPrePrxServer;
    }

    public void setVoIPBasicSIPProxyAddr(String voIPBasicSIPProxyAddr) {
        VoIPBasicSIPProxyAddr = voIPBasicSIPProxyAddr;
    }

    public void setVoIPBasicSIPProxyPort(int voIPBasicSIPProxyPort) {
        VoIPBasicSIPProxyPort = voIPBasicSIPProxyPort;
    }

    public void setVoIPSIPProtocol(SIPProtocol voIPSIPProtocol) {
        VoIPSIPProtocol = voIPSIPProtocol;
    }

    @Override
    public String toString() {
        // Begins with "\r\n" so that when VoIP.toString appends this text, the common fields start
        // on a new line. Every field is printed, with unset strings shown as null and ports as
        // plain numbers.
        return "\r\nVoIPCommon{" +
                "VoIPSIPProtocol=" + VoIPSIPProtocol +
                ", VoIPBasicRegistrarServer='" + VoIPBasicRegistrarServer + '\'' +
                ", VoIPBasicRegistrarServerPort=" + VoIPBasicRegistrarServerPort +
                ", VoIPBasicSIPProxyAddr='" + VoIPBasicSIPProxyAddr + '\'' +
                ", VoIPBasicSIPProxyPort=" + VoIPBasicSIPProxyPort +
                ", VoIPBasicSIPOutboundProxyAddr='" + VoIPBasicSIPOutboundProxyAddr + '\'' +
                ", VoIPBasicSIPOutboundProxyPort=" + VoIPBasicSIPOutboundProxyPort +
                ", VoIPBasicSIPPrePrxServer='" + VoIPBasicSIPPrePrxServer + '\'' +
                ", VoIPBasicSIPAuthenticationName='" + VoIPBasicSIPAuthenticationName + '\'' +
                ", VoIPBasicSIPPassword='" + VoIPBasicSIPPassword + '\'' +
                ", VoIPBasicSIPDisplayName='" + VoIPBasicSIPDisplayName + '\'' +
                ", VoIPBasicPortEnable=" + VoIPBasicPortEnable +
                '}';
    }
}
