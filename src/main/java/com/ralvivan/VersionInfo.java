/*
 * Holds the version number as one public string constant.
 */
package com.ralvivan;

public final class VersionInfo {
    /**
     * 版本号
     */
    public final static String VERSION = "2.8.5";
}
