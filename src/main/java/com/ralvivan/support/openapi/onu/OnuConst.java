/*
 * Groups the enums shared by the ONU API: the result codes that ONUHelper.init returns, simulation
 * modes, PON types and ONU types.
 */
package com.ralvivan.support.openapi.onu;

public final class OnuConst {
    /*
     * 结果码
     */
    public enum ErrorNO {
        SUCCESS, // 成功
        FAIL_ALREADY_IN_USE,  // 正被占用,或没有释放
        FAIL_RECOGNISE_ERROR, // 识别上电后的onu型号失败
        FAIL_CHANNEL_ERROR,   // 通道通信异常
        FAIL_RESTORE_CONFIG,  // 恢复onu初始配置失败
        FAIL_INIT_TIMEOUT,    // onu初始化超时
        FAIL_POWER_ON_ERROR,  // onu在上电时发生异常
        FAIL_SET_PON_TYPE,    // onu没有先设置pon类型
        FAIL_BOX_BOOT_ERROR1,    // 开机时,流程错误
        FAIL_BOX_BOOT_ERROR2,   //开机时,异常
        FAIL_BOX_BOOT_ERROR3,
        FAIL_INTERRUPT, // 因中断操作而失败
        /**
         * ONUHelper.init also returns this when the underlying helper gives back null.
         */
        FAIL,
        FAIL_BOX_WORK_MODE
    }


    public enum SimulationMode {
        INTERNET, // 模拟上网
        IPTV, // 模拟iptv
        NONE, //不进行模拟
        UNKNOWN// 模式未知
    }

    public enum PonType {
        GPON, EPON
    }

    public enum OnuType {
        TypeA, TypeB, TypeC, TypeCSmart, TypeBBosa, UnKnown
    }
}
