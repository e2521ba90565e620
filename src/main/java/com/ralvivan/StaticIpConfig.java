/*
 * A plain holder of four strings, passed to setNetworkConfig as its Netconfigurate; the
 * constructor stores them as given, without checking them.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * 网络配置：静态 IP（networkMode 0xC1）的地址、掩码、网关与 DNS。
 */
public class StaticIpConfig extends SpeedTestOpenApi.Netconfigurate {
    public String ip;
    public String mask;
    public String gateway;
    public String dns;

    public StaticIpConfig(String ip, String mask, String gateway, String dns) {
        this.ip = ip;
        this.mask = mask;
        this.gateway = gateway;
        this.dns = dns;
    }
}
