package com.ralvivan;

/**
 * Command words of the network daemon; they travel as ordinals, so both ends keep this order.
 */
public enum CommandCode2 {
    startPPPoE, stopPPPoE, startDHCP, stopDHCP, enableEthernet, disableEthernet, getPppoeState
}
