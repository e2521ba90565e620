/*
 * Holds int, byte and boolean constants named after their own values, plus byte fields that can be
 * reassigned.
 */
package com.ralvivan;

/**
 * 数值常量
 *
 */
public class ProtocolConstants {

    /**
     * The static final primitives are compile-time constants, so they can serve as switch case
     * labels.
     */
    public final static int                     VALUE_168                               = 168;
    public final static int                     VALUE_169                               = 169;
    public final static int                     VALUE_0                                 = 0;
    public final static boolean                 FLAG_TRUE                               = true;

    public final static byte                    BYTE_NEG35                              = -35;
    public final static byte                    BYTE_NEG18                              = -18;
    public final static byte                    BYTE_NEG1                               = -1;

    public final static int                     VALUE_1                                 = 1;
    public final static int                     VALUE_2                                 = 2;
    public final static int                     VALUE_3                                 = 3;
    public final static int                     VALUE_4                                 = 4;
    public final static int                     VALUE_6                                 = 6;
    public final static int                     VALUE_5                                 = 5;

    /**
     * These byte fields are not final: any code can reassign them, and each read sees the current
     * value, so they cannot be used as case labels.
     */
    public static byte                          byteA                                   = 0x03;
    public static byte                          byteB                                   = 0x04;
    public static byte                          byteC                                   = 0x06;
    /**
     * byteD and byteE start with the same value as byteA but are separate fields, so reassigning
     * one leaves the others unchanged.
     */
    public static byte                          byteD                                   = 0x03;
    public static byte                          byteE                                   = 0x03;
    /**
     * byteF to byteJ have no initializer and hold 0 until assigned.
     */
    public static byte                          byteF;
    public static byte                          byteG;
    public static byte                          byteH;
    public static byte                          byteI;
    public static byte                          byteJ;
    public static byte                          byteK                                   = 0x1;



    public final static int                     VALUE_510000                            = 510000;
    public final static int                     VALUE_320000                            = 320000;
    public final static int                     VALUE_310000                            = 310000;
    public final static int                     VALUE_12                                = 12;
    public final static int                     VALUE_11                                = 11;
}
