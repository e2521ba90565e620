/*
 * Carries a PPPoE account name and password as plain public fields on a Netconfigurate.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * 网络配置：PPPoE 拨号（networkMode 0xC3）的账号与密码。
 */
public class PppoeConfig extends SpeedTestOpenApi.Netconfigurate {
    public String username;
    public String password;

    public PppoeConfig(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
