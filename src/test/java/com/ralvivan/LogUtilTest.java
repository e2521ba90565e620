/*
 * Sets LogUtil's global level to warn and logs once at each of four levels under one tag. It then
 * reads back through Robolectric's ShadowLog which messages were actually printed.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The level filter of the SDK's log output. */
@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @After
    public void resetLevel() {
        // logLevel is static, so it is reset after each test to put other tests back at verbose.
        LogUtil.logLevel = LogUtil.LEVEL_VERBOSE;
    }

    @Test
    public void warnLevelKeepsOnlyWarningsAndErrors() {
        LogUtil.logLevel = LogUtil.LEVEL_WARN;
        LogUtil.debug("Level", "debug");
        LogUtil.info("Level", "info");
        LogUtil.warn("Level", "warn");
        LogUtil.error("Level", "error");

        List<String> printed = new ArrayList<>();
        // The tag written to the log is the given tag wrapped in logPrefix and logSuffix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogUtil.logPrefix + "Level" + LogUtil.logSuffix)) {
            printed.add(item.msg);
        }
        assertEquals(Arrays.asList("warn", "error"), printed);
        // At warn level, debug output counts as disabled.
        assertFalse(LogUtil.isDebugEnabled());
    }
}
