package com.ralvivan;

/**
 * A request to mirror the ONU's traffic: which port to copy and where to.
 */
public final class NetMirrorConfig {
    public boolean enable;
    public String sourcePort;
    public String targetPort;

    @Override
    public String toString() {
        return "NetMirrorConfig{enable=" + enable + ", sourcePort=" + sourcePort + ", targetPort=" + targetPort + '}';
    }
}
