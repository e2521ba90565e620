/*
 * Assigns an address and netmask to eth0 with busybox ifconfig, after checking both strings and
 * waiting for the network card.
 */
package com.ralvivan;

import java.util.List;

/**
 * Sets the address and netmask of eth0.
 */
public final class IpConfigurator {
    private IpConfigurator() {
    }

    /**
     * Invalid input returns an option error before the card is touched, and a card that is not
     * ready throws. Any ifconfig output at all counts as fatal.
     */
    public static NetworkConfigManager.ExitCode apply(String ip, String netmask) throws InterruptedException, NetCardException {
        if (!NetUtils.isValidIp(ip) || !NetUtils.isValidIp(netmask)) {
            return NetworkConfigManager.ExitCode.EXIT_OPTION_ERROR;
        }
        if (NetworkConfigManager.waitForCard() != NetworkConfigManager.CardResult.Success) {
            throw new NetCardException();
        }
        final List<String> out = ShellExecutor.execute("busybox ifconfig eth0 " + ip + " netmask " + netmask);
        // ifconfig prints nothing when it succeeds
        return out.isEmpty() ? NetworkConfigManager.ExitCode.EXIT_OK : NetworkConfigManager.ExitCode.EXIT_FATAL_ERROR;
    }
}
