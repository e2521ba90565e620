package com.ralvivan.support.openapi.onu.bean;

public final class AcsRegStatus {

    /**
     * ACS注册流程<br/>
     */
    public enum REGISTER_PROCESS {
        START,//注册开始
        REGISTER_OLT,//注册OLT
        DOWN_MANAGER_CHANNEL,//下载管理通道
        REGISTER_ACS,//注册ACS
        DOWN_BUSINESS,//下发业务
        SUCCESS,//注册成功
    }



    /**
     * ACS注册状态<br/>
     */

    public enum REGISTER_STATE {
        REGISTER_OLT,//注册OLT
        REGISTER_OLT_OK,//注册OLT成功
        REGISTER_OLT_FAIL,//注册OLT失败
        REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST,//注册OLT失败 LOID不存在
        REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR,//注册OLT失败 LOID 密码错误
        REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT,//注册OLT失败 LOID绑定冲突
        REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE,//注册OLT失败 此LOID已注册完成
        REGISTER_OLT_TIMEOUT,//注册OLT失败 超时不成功
        REGISTER_CHANNELING,//创建管理通道中
        REGISTER_CHANNEL_OK,//创建管理通道成功
        REGISTER_CHANNEL_FAIL,//创建管理通道失败
        REGISTER_OLT_OK_CONNECT_ITMS,//注册OLT成功且已经连到ITMS
        REGISTER_NOAUTH_NORESULT,//未开始注册; 未读到注册结果
        REGISTER_NOACCOUNT_NOLIMITED,//未开始注册; 账号、密码不符合要求
        REGISTER_NOACCOUNT_LIMITED,//未开始注册; 账号、密码不符合要求且注册进入受限状态
        REGISTER_NOUSER_NOLIMITED,//未开始注册;没有账号
        REGISTER_NOUSER_LIMITED,//未开始注册;没有账号;且注册进入受限状态
        REGISTER_NOMATCH_NOLIMITED,//未开始注册;账号,密码不匹配;
        REGISTER_NOMATCH_LIMITED,//未开始注册;账号密码不匹配;且注册进入受限状态
        REGISTER_TIMEOUT,//超时,注册失败

        REGISTER_REMOTEQUEST_NOTRECEIVE,//从远端收到NOTRECEIVE
        REGISTER_REMOTEQUEST_INTERRUPTED,//从远端中断

        REGISTER_DOWN_INIT,//准备下发管理通道

        REGISTER_DOWN_BUSINESS_FAIL,//管理通道失败
        REGISTER_DOWN_BUSINESS_TIMEOUT, // 不返回则中断
        REGISTER_DOWN_BUSINESS_NO,//没有管理通道则返回
        REGISTER_DOWN_TIMEOUT,//下发管理通道超时

        REGISTER_OK_DOWN_BUSINESS,//注册成功,开始下发业务
        REGISTER_OK,//实际是业务下发成功
        REGISTER_REGISTED,//注册完成
        REGISTER_POK;//需要继续等待


    }

    /*
     * ACS注册过程
     */
    public abstract static class RegisterProcess {
        /**
         * The only constructor overwrites this default, so a null argument leaves the field null.
         */
        public REGISTER_STATE registerState = REGISTER_STATE.REGISTER_POK;

        public RegisterProcess(REGISTER_STATE s) {
            this.registerState = s;
        }

        /**
         * Each subclass decides which process step its state belongs to.
         */
        public abstract AcsRegStatus.REGISTER_PROCESS getRegisterProcess();

    }

}
