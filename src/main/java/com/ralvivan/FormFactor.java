package com.ralvivan;

/**
 * Physical form of the ONU.
 */
public enum FormFactor {
    SFF, SFP
}
