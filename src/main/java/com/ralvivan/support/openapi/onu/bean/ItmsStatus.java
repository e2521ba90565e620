/*
 * Bundles three ITMS results into one immutable value: the Inform access state, the result of
 * configuration issued by ITMS, and the state of remote connection requests. The fields are final
 * and set only by the constructor, so a changed state needs a new ItmsStatus.
 */
package com.ralvivan.support.openapi.onu.bean;

public final class ItmsStatus {

    /**
     * The NO_REPORT constants describe why no Inform was sent. REPORTING and the later constants
     * describe a report in progress or its outcome.
     */
    public enum InformState {

        //访问状态
        NO_REPORT_GATEWAY_IS_BOOTING,//网关尚未启动完毕
        NO_REPORT_NO_REMOTE_WAN_CONN,//尚未见到有可通网的远程Wan连接
        NO_REPORT_REMOTE_WAN_IS_INVALID,//远程Wan无效
        NO_REPORT_WAN_DNS_IS_NULL,//Wan 的DNS服务器为空
        NO_REPORT_INVALID_ACS_CONFIG,//ITMS配置无效
        NO_REPORT_ACS_RESOLVE_FAIL,//ITMS域名无法解析
        REPORTING,//上报中
        REPORTED_AUTH_FAIL,//Acs不允许连接
        REPORTED_NO_RESPONSE,//没有响应
        SESSION_INTERRUPT,//连接被中断
        REPORTED_SUCCESS,//上传成功
        UNKNOWN_ERROR;//未知错误
    }

    public enum ConnReqState {
        NO_REMOTE_REQ,		//没有远程接入请求
        SESSION_INT,		//连接被中断
        CONN_REQ_FAIL,		//远程接入请求失败
        CONN_REQ_SUCCESS,	//远程接入请求成功
        ;
    }
    public enum IssueResult {
        ITMS_NOT_ISSUE_CONFIG,//未下发任何配置
        ITMS_IS_ISSUING_CONFIG,//正在下发配置
        ITMS_ISSUED_SUCCESS, //下发配置已完成
        ITMS_ISSUED_SUCCESS_NOWORK,//下发配置已完成且不工作
        ITMS_ISSUED_TIMEOUT,//下发配置超时
        ITMS_ISSUED_FAIL, //下发配置失败
        ITMS_ISSUED_FAIL_NOAUTH,//下发配置失败-- 没有认证
        ITMS_ISSUED_FAIL_NOLOID, //loid不存在
        ITMS_ISSUED_FAIL_NOMTCH, // 密码不正确
        ;
    }

    /**
     * The constructor accepts null for any of the three, so readers should allow for a missing
     * state.
     */
    public final InformState informState;
    public final IssueResult issueResult;
    public final ConnReqState reqState;


    public ItmsStatus(InformState informState, IssueResult issueResult, ConnReqState reqState) {
        this.informState = informState;
        this.issueResult = issueResult;
        this.reqState = reqState;
    }

    /*
     Inform的访问状态
     */
    public InformState getInformState() {
        return informState;
    }

    /*
    ITMS下发业务结果
     */
    public IssueResult getIssueResult() {
        return issueResult;
    }

    public ConnReqState getReqState() {
        return reqState;
    }

}
