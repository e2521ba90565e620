package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * 网络配置：DHCP（networkMode 0xC2），无参数。
 */
public class DhcpConfig extends SpeedTestOpenApi.Netconfigurate {
}
