/*
 * Tests StKeyManager's shortcut key monitor on an ST327 by sending the HardKeyManager key-event
 * broadcast with keyCode, action and repeatCount extras. press sends the broadcast and idles the
 * main looper, so receivers and handler posts run before it returns and the assertions can follow
 * at once. The listener logs "down code repeat" and "up code" into seen. The first test checks
 * that only the monitored key's events reach the listener while monitoring, and none after
 * stopMonitor. The second expects startMonitor to throw IllegalStateException with no listener.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ralvivan.HardKeyManager;
import com.ralvivan.support.openapi.StKeyManager.ShortcutKey;
import com.ralvivan.support.openapi.StKeyManager.ShortcutKeyMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StKeyManagerTest {
    private Context context;
    /**
     * A plain ArrayList is enough because delivery runs on the main looper, which the test thread
     * drives through idle.
     */
    private final List<String> seen = new ArrayList<>();
    private final ShortcutKeyMonitor.ShortcutKeyListener listener = new ShortcutKeyMonitor.ShortcutKeyListener() {
        @Override
        public void onKeyDown(int keyCode, int repeatCount, ShortcutKeyMonitor.ShortcutKeyEvent event) {
            seen.add("down " + keyCode + " " + repeatCount);
        }

        @Override
        public void onKeyUp(int keyCode, int repeatCount, ShortcutKeyMonitor.ShortcutKeyEvent event) {
            seen.add("up " + keyCode);
        }
    };

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.product.name", "ST327");
        context = RuntimeEnvironment.getApplication();
    }

    private void press(int keyCode, int action, int repeat) {
        context.sendOrderedBroadcast(new Intent(HardKeyManager.ACTION_KEYEVENT)
                .putExtra("keyCode", keyCode).putExtra("action", action).putExtra("repeatCount", repeat), null);
        // Without idling, broadcast delivery and handler posts stay queued, and seen would still
        // be empty at the assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keyBroadcastsReachTheListenerWhileMonitoring() {
        ShortcutKey key = ShortcutKey.F1;
        assertTrue(ShortcutKeyMonitor.isShortcutKeyAvailable(key));
        // Exactly four shortcut keys are available for this product name.
        assertEquals(4, ShortcutKeyMonitor.getAvailableShortcutKeys().length);
        ShortcutKeyMonitor monitor = StKeyManager.getInstanceOfShortcutKeyMonitor(key);
        // reset supplies the context, listener and handler that startMonitor uses, and listener
        // calls run through the main-looper handler.
        monitor.reset(context, listener, new Handler(Looper.getMainLooper()));
        assertTrue(monitor.startMonitor());
        assertTrue(monitor.isMonitoring());

        int code = key.getKeycode();
        // Action 0 is a key down and 1 a key up. The F2 press in between is for a key this monitor
        // doesn't watch, so it must not appear in seen.
        press(code, 0, 2);
        press(ShortcutKey.F2.getKeycode(), 0, 0);
        press(code, 1, 0);
        assertEquals(List.of("down " + code + " 2", "up " + code), seen);

        assertTrue(monitor.stopMonitor());
        assertFalse(monitor.isMonitoring());
        press(code, 0, 0);
        // Still two entries, because after stopMonitor the press is no longer delivered.
        assertEquals(2, seen.size());
    }

    @Test(expected = IllegalStateException.class)
    public void startWithoutListenerFails() {
        ShortcutKeyMonitor monitor = StKeyManager.getInstanceOfShortcutKeyMonitor(ShortcutKey.Scan);
        // With a null listener, startMonitor is expected to throw rather than monitor silently.
        monitor.reset(context, null, new Handler(Looper.getMainLooper()));
        monitor.startMonitor();
    }
}
