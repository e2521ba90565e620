/*
 * Holds one LOID authentication result, which stays FAIL until setAuthStatus records another
 * value.
 */
package com.ralvivan.support.openapi.onu.bean;

public final class LoidAuthStatus {

    public enum AuthStatus {
        SUCCESS,
        FAIL,
        FAIL_AUTH_INIT,
        FAIL_AUTH_LOID_NOT_EXIST,//LOID不存在
        FAIL_AUTH_PASSWORD_ERROR,//LOID密码错误
        FAIL_AUTH_LOID_CONFLICT,//LOID绑定冲突
        FAIL_AUTH_REGISTER_COMPLETE,//注册完成
    }

    public AuthStatus authStatus = AuthStatus.FAIL;

    public AuthStatus getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(AuthStatus authStatus) {
        this.authStatus = authStatus;
    }
}
