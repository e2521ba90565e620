/*
 * Reports a GPON PON identifier together with the current registration stage. The stage starts at
 * REG_INIT until setRegStatus changes it.
 */
package com.ralvivan.support.openapi.onu.bean;

public final class GponAuthStatus extends XPonAuthCommon {

    public String ponId;

    public RegStatus status = RegStatus.REG_INIT;


    public String getPonId() {
        return ponId;
    }


    /**
     * The accessor names use RegStatus while the underlying field is named status.
     */
    public RegStatus getRegStatus() {
        return status;
    }


    public void setPonId(String ponId) {
        this.ponId = ponId;
    }


    public void setRegStatus(RegStatus status) {
        this.status = status;
    }



    /**
     * gpon 注册所处状态
     * */
    public enum RegStatus {
        REG_INIT,
        REG_STANDBY,
        REG_SN,//向光纤发送SN码
        REG_RANGING,//测距并调整传输电平及距离
        REG_OPERATION,//正常工作状态
        REG_POPUP,//远端ONT重新注册
        REG_EMERGENCY_STOP,//群发紧急停光
        REG_INVALID_STATE // 通道不存在 或其它错误时
    }
}
