/*
 * Checks addresses and applies a static IPv4 setup to an interface through busybox shell commands,
 * with DNS set through NetworkConfigManager. setStaticIp validates every input before running any
 * command. It then sets address and netmask, the default route and DNS in that order, stopping at
 * the first failure with the matching SetResult.
 */
package com.ralvivan;

/**
 * Static address, gateway and DNS of the Ethernet card.
 */
public final class EthernetConfigurator {
    private EthernetConfigurator() {
    }

    public static boolean validate(String ip, String mask) {
        return NetUtils.isValidIp(ip) && NetUtils.isValidIp(mask);
    }

    public static boolean setDns(String dns) {
        return NetworkConfigManager.setInterfaceDns(NetworkConfigManager.NetInterface.Eth0, dns);
    }

    public static NetworkConfigManager.SetResult setStaticIp(String iface, String ip, String netmask, String gateway, String dns1) throws NetCardException {
        if (!NetUtils.isValidIp(ip)) {
            return NetworkConfigManager.SetResult.Error_ParameterCheck_InvalidIp;
        }
        if (!NetUtils.isValidIp(netmask)) {
            return NetworkConfigManager.SetResult.Error_ParameterCheck_InvalidNetmask;
        }
        if (!NetUtils.isValidIp(gateway)) {
            return NetworkConfigManager.SetResult.Error_ParameterCheck_InvalidGateway;
        }
        // DNS is optional: a null or empty dns1 skips both this check and the DNS step.
        if (dns1 != null && !dns1.isEmpty() && !NetUtils.isValidIp(dns1)) {
            return NetworkConfigManager.SetResult.Error_ParameterCheck_InvalidDns1;
        }
        // Any output from the command counts as failure, and steps already done before a failure
        // are not undone.
        if (!ShellExecutor.execute("busybox ifconfig " + iface + " " + ip + " netmask " + netmask).isEmpty()) {
            return NetworkConfigManager.SetResult.Error_Process_Eth0IPAndOrNetmaskCannotSet;
        }
        if (!ShellExecutor.execute("busybox route add default gw " + gateway + " dev " + iface).isEmpty()) {
            return NetworkConfigManager.SetResult.Error_Process_GatewayCannotSet;
        }
        if (dns1 != null && !dns1.isEmpty() && !setDns(dns1)) {
            return NetworkConfigManager.SetResult.Error_Process_Dns1CannotSet;
        }
        return NetworkConfigManager.SetResult.Success;
    }
}
