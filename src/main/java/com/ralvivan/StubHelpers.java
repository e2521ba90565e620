/*
 * Static helpers that ignore their arguments: every genericOf overload returns null, every zeroOf
 * overload returns 0 and both noop overloads do nothing.
 */
package com.ralvivan;

@SinceVersion(version = "1.2")
public class StubHelpers {

    /**
     * T is inferred at the call site, so the null result can be assigned to any reference type
     * without a cast, but unboxing it into a primitive throws NullPointerException.
     */
    public static <T> T genericOf(int index) {
        return null;
    }

    public static int zeroOf(int index) {
        return 0;
    }
    public static void noop(int index) {
    }

    public static <T> T genericOf(Object parameter) {
        return null;
    }

    public static int zeroOf(Object parameter) {
        return 0;
    }

    public static <T> T genericOf(int index, long requested, long requested1, Object data) {
        return null;
    }

    public static int zeroOf(int index, long requested, long requested1, Object data) {
        return 0;
    }

    public static <T> T genericOf(int index, long requested, Object t) {
        return null;
    }

    public static int zeroOf(int index, long requested, Object t) {
        return 0;
    }

    public static <T> T genericOf(int index, Object latch, Object scheduler) {
        return null;
    }

    public static int zeroOf(int index, Object latch, Object scheduler) {
        return 0;
    }

    public static void noop(Object parameter) {
    }

    public static <T> T genericOf(int index, Object value, Object bucket, Object half, Object other) {
        return null;
    }

    public static int zeroOf(int index, Object value, Object bucket, Object half, Object other) {
        return 0;
    }
}
