package com.ralvivan.shadows;

import android.os.Handler;

import com.ralvivan.ShellExecutor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The device's shell for tests: command lines go to the shell function a stand-in sets (for
 * example NetDaemonStandIn::shell) instead of this machine's sh. Needs
 * {@code @Config(instrumentedPackages = "com.ralvivan.ShellExecutor")}.
 */
@Implements(ShellExecutor.class)
public class ShadowShellExecutor {
    public static volatile Function<String, List<String>> shell;

    @Implementation
    protected static List<String> execAndCollect(String cmd, Handler handler) {
        return new ArrayList<>(shell.apply(cmd));
    }
}
