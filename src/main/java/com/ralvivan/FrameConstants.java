package com.ralvivan;

/**
 * Markers of the module frame DD ... EE FF.
 */
public final class FrameConstants {
    public static final byte[] startMarker = {(byte) 0xDD};
    public static final byte[] endMarker = {(byte) 0xEE, (byte) 0xFF};
}
