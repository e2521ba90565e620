/*
 * Picks a PlatformController for the platform and remembers it in the static instance field. BoxBt
 * and BoxWifi get a new BoxController on every call. Pda reuses the stored controller if it is
 * already a PdaController. reset clears the stored controller, so the next Pda call builds a new
 * one.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.ONUHelper;

public final class PlatformControllerFactory {

    public static PlatformController instance;

    public static void reset() {
        instance = null;
    }

    public static PlatformController create(ONUHelper.Platform platform, BoxChannel channel) {
        switch (platform) {
            case BoxBt:
            case BoxWifi:
                return instance = new BoxController(channel);
            case Pda:
                // The stored controller is replaced when it is missing or belongs to another
                // platform, for example a BoxController left by an earlier Box call.
                if (instance == null || (!(instance instanceof PdaController))) {
                    return (instance = new PdaController());
                } else {
                    return instance;
                }
            default:
                // Any other platform value fails here, and instance is left unchanged.
                throw new IllegalStateException("can't run on this platform!!!");
        }

    }

    public interface PlatformController {
        boolean isSupported();
        boolean isConnected();
        boolean isRunning();
        boolean isReady();
        boolean isOpen();
        boolean isActive();

        /** Whether the ONU has power in test mode. */
        boolean isPowered();

        boolean powerOn();

        /** Powers the ONU in simulate mode. */
        boolean powerOnSimulate();

        boolean powerOff();
    }
}
