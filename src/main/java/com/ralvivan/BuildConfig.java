package com.ralvivan;

/**
 * The build's constants, as the Android build writes them for a release build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
