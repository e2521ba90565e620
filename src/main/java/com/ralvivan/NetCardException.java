/*
 * Checked exception with no message or cause; NetConfigHelper catches it to report failure.
 */
package com.ralvivan;

/**
 * 网卡操作失败。
 */
public class NetCardException extends Exception {

    public NetCardException() {
        super();
    }
}
