/*
 * Keeps one monitor per ShortcutKey and turns that key's broadcasts into listener calls. Callers
 * take a monitor from getInstance and supply context, listener and handler through reset.
 * startMonitor then builds a KeyEventSource via HardKeyManager.createByKey with the key's code,
 * PRIORITY and a callback, and stopMonitor stops that source. The static getInstance guards the
 * registry, while instance locks guard each monitor's state.
 */
package com.ralvivan;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

import com.ralvivan.support.openapi.StKeyManager.ShortcutKey;
import com.ralvivan.support.openapi.StKeyManager.ShortcutKeyMonitor;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The monitor of one shortcut key: while monitoring, the key's broadcasts (HardKeyManager) reach
 * the listener as key-down and key-up calls on the bound handler.
 */
public final class ShortcutKeyMonitorImpl extends ShortcutKeyMonitor {
    /** Receivers of the key broadcasts are ordered by priority; the monitor asks for a high one. */
    public static final int PRIORITY = 1000;

    /**
     * Entries are created lazily and never removed, so a given key yields the same monitor for as
     * long as the class is loaded.
     */
    private static final Map<ShortcutKey, ShortcutKeyMonitorImpl> instances = new EnumMap<>(ShortcutKey.class);

    public final ShortcutKey key;
    private Context context;
    private ShortcutKeyListener listener;
    private Handler handler;
    /**
     * Null until a start attempt builds it. It is reset to null after a non-security start failure
     * and kept after stopMonitor.
     */
    private KeyEventSource source;

    private ShortcutKeyMonitorImpl(ShortcutKey key) {
        this.key = key;
    }

    public static synchronized ShortcutKeyMonitorImpl getInstance(ShortcutKey key) {
        ShortcutKeyMonitorImpl m = instances.get(key);
        if (m == null) {
            m = new ShortcutKeyMonitorImpl(key);
            instances.put(key, m);
        }
        return m;
    }

    /**
     * A key is available when it has a code and the device's key broadcasts carry it.
     */
    public static boolean isKeyAvailable(ShortcutKey key) {
        // getKeycode may return null. A code counts only if ACTION_BY_KEY has an entry for it.
        Integer code = key.getKeycode();
        return code != null && HardKeyManager.ACTION_BY_KEY.containsKey(code);
    }

    public static ShortcutKey[] listAvailableKeys() {
        List<ShortcutKey> keys = new ArrayList<>();
        for (ShortcutKey k : ShortcutKey.values()) {
            if (isKeyAvailable(k)) keys.add(k);
        }
        return keys.toArray(new ShortcutKey[0]);
    }

    /**
     * Only replaces the stored references. A source that is already running keeps the listener it
     * captured at start, so a new listener takes effect only after stopMonitor and then
     * startMonitor.
     */
    @Override
    public synchronized void reset(Context baseContext, ShortcutKeyListener listener, Handler handler) {
        this.context = baseContext;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public synchronized boolean isMonitoring() {
        return source != null && source.isStarted();
    }

    @Override
    public synchronized boolean startMonitor() {
        if (context == null) throw new IllegalStateException("no Context");
        if (listener == null) throw new IllegalStateException("no ShortcutKeyListener");
        if (handler == null) throw new IllegalStateException("no Handler");
        // Returns true without building a second source when one is already running.
        if (isMonitoring()) return true;
        // Copied into a final local so the callback keeps the listener present at start, even if
        // reset changes the field later.
        final ShortcutKeyListener l = listener;
        try {
            source = HardKeyManager.createByKey(context, key.getKeycode(), PRIORITY, new KeyEventCallback() {
                @Override
                public boolean onKeyEvent(int keyCode, int action, int repeatCount, int metaState, int flags, boolean canceled) {
                    ShortcutKeyEventImpl event = new ShortcutKeyEventImpl(action, metaState, flags, canceled);
                    if (action == KeyEvent.ACTION_DOWN) {
                        l.onKeyDown(keyCode, repeatCount, event);
                    } else if (action == KeyEvent.ACTION_UP) {
                        l.onKeyUp(keyCode, repeatCount, event);
                    }
                    // Returns true for every action, including actions other than down and up,
                    // which reach no listener method.
                    return true;
                }
            }, handler);
            source.start();
            return true;
        } catch (SecurityException e) {
            throw new IllegalStateException(e);
        } catch (RuntimeException e) {
            // Any other failure is logged and source is cleared, so isMonitoring reports false and
            // the caller gets false.
            LogUtil.warn("ShortcutKeyMonitor", "startMonitor: " + e);
            source = null;
            return false;
        }
    }

    @Override
    public synchronized boolean stopMonitor() {
        // Having nothing to stop counts as success. The source reference is kept afterwards, so
        // isMonitoring then depends on isStarted.
        if (source == null || !source.isStarted()) return true;
        try {
            source.stop();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static class ShortcutKeyEventImpl extends ShortcutKeyEvent {
        public final int action;
        public final int metaState;
        public final int flags;
        public final boolean canceled;

        public ShortcutKeyEventImpl(int action, int metaState, int flags, boolean canceled) {
            this.action = action;
            this.metaState = metaState;
            this.flags = flags;
            this.canceled = canceled;
        }
    }
}
