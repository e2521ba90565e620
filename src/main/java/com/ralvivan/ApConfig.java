/*
 * Carries the settings for joining an access point (ESSID, password, security policy, frequency,
 * MAC and channel) as a SpeedTestOpenApi.Netconfigurate, so it goes wherever a network config is
 * taken.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * 连接AP的配置：ESSID、密码、加密方式、频率、MAC、信道。
 */
public class ApConfig extends SpeedTestOpenApi.Netconfigurate {
    public String essid;
    public String password;
    public String securityPolicy;
    public String frequency;
    public String mac;
    public String channel;

    /**
     * Stores each argument as given; nothing is checked, so null or empty values reach the getters
     * unchanged.
     */
    public ApConfig(String essid, String password, String securityPolicy, String frequency, String mac, String channel) {
        this.essid = essid;
        this.password = password;
        this.securityPolicy = securityPolicy;
        this.frequency = frequency;
        this.mac = mac;
        this.channel = channel;
    }

    public String getEssid() {
        return essid;
    }

    public String getPassword() {
        return password;
    }

    public String getSecurityPolicy() {
        return securityPolicy;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getMac() {
        return mac;
    }

    public String getChannel() {
        return channel;
    }
}
