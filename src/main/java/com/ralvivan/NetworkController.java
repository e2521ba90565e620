/*
 * Holds static state for one network session. startWithListener checks an ApInfo, stores it with a
 * listener, sets the bandwidth-meter timeout and then either dials PPPoE or starts DHCP, with the
 * shared notifier receiving events. On a success event 162 or 163, the notifier waits 1.5 seconds
 * and starts the bandwidth meter unless stop ran in between. Every event is also sent to the
 * stored Handler and listener. stop raises a generation counter and sets a flag, and together
 * these cancel pending delayed starts.
 */
package com.ralvivan;

import android.os.Handler;

import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.BandwidthMeterKit;
import com.ralvivan.support.openapi.StNetMnger;

public class NetworkController {

    public static IHandlerLikeNotify listener = null;
    public static Handler handler = null;
    public static ApInfo config = null;
    public static NotifyHandler notifier = new NotifyHandler();
    public static volatile boolean stopped = false;
    /**
     * Each delayed start captures this value and proceeds only if it has not changed. For example,
     * gen 0 is captured, stop raises it to 1, and that start is skipped even if a new session
     * cleared the stopped flag.
     */
    private static volatile int generation = 0;

    public static void disableNCard() {
        if (StNetMnger.getNCardState()) {
            StNetMnger.disableNcard();
        }
    }

    public static boolean isNCardEnabled() {
        return StNetMnger.getNCardState();
    }

    public static void stopPppoe() {
        if (1 == StNetMnger.getPPPoEState()) {
            StNetMnger.stopPPPoEDial();
        }
    }

    public static boolean isPppoeConnected() {
        return (1 == StNetMnger.getPPPoEState());
    }

    /**
     * Routes events to the Handler. Passing the shared notifier as listener makes the listener
     * step in onNotify skip itself.
     */
    public static boolean start8(ApInfo apInfo, Handler handler) {
        if (apInfo == null || handler == null) {
            return false;
        }

        NetworkController.handler = handler;

        return startWithListener(apInfo, notifier);

    }

    public static boolean startWithListener(ApInfo apInfo, IHandlerLikeNotify listener) {
        if (apInfo == null) {
            return false;
        }
        // Only an enabled config needs a non-empty SSID and MAC.
        if (apInfo.isEnabled()) {
            if (apInfo.getSsid().length() < 1 || apInfo.getMac().length() < 1) {
                return false;
            }
        }
        // Channel must be within 6 to 20 inclusive; for example, 5 or 21 returns false.
        if (apInfo.getChannel() < 6 || apInfo.getChannel() > 20) {
            return false;
        }

        if (listener == null) {
            return false;
        }

        // State is stored only after every check passes, so a rejected call keeps the previous
        // config and listener.
        NetworkController.config = apInfo;
        NetworkController.listener = listener;
        // Clearing the flag lets delayed starts from this session run.
        stopped = false;


        // The channel value is also passed as the bandwidth-meter timeout.
        BandwidthMeterKit.SET_TIMEOUT(apInfo.getChannel());
        if (config.isEnabled()) {

            // When the PPPoE state is 1, no dial is started and a success event 162 is raised at
            // once, so the delayed start still follows.
            if ((1 != StNetMnger.getPPPoEState())) {

                StNetMnger.startPPPoEDial(config.getSsid(), config.getMac(), notifier);
            } else {

                notifier.onNotify(162, 0, 0, null);
            }
        } else {

            // A config that is not enabled uses DHCP, with the same notifier.
            StNetMnger.startDHCP(notifier);
        }
        return true;
    }


    public static void stop() {
        generation++;
        stopped = true;
        // A fresh NotifyHandler still forwards to the stored Handler and listener, because it
        // reads them through the static getters.
        BandwidthMeterKit.STOP(new NotifyHandler());
    }


    public static class NotifyHandler implements IHandlerLikeNotify {
        @Override
        public void onNotify(int EVT_XXX, int ERR_XXX, int arg2, Object extra) {

            // Only events 162 or 163 with error code 0 schedule the delayed bandwidth-meter start.
            if ((162 == EVT_XXX || 163 == EVT_XXX) && ERR_XXX == 0) {
                final int gen = NetworkController.generation;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            if (NetworkController.isStopped()) {
                                // The finally block still runs after this return, but its own
                                // stopped check blocks the start.
                                return;
                            }
                        } finally {
                            if (!NetworkController.isStopped() && gen == NetworkController.generation) {
                                // Reads the password from the config current when the delay ends,
                                // not when the event arrived.
                                BandwidthMeterKit.START(NetworkController.getNotifier(), NetworkController.getConfig().getPassword());
                            }
                        }
                    }
                }.start();
            }
            if (NetworkController.getHandler() != null) {
                // Message fields carry the event as what, the error code as arg1, then arg2 and
                // extra as obj.
                NetworkController.getHandler().sendMessage(NetworkController.getHandler().obtainMessage(EVT_XXX, ERR_XXX, arg2, extra));
            }
            // Skipped when the listener is the notifier itself, which would call onNotify on
            // itself again.
            if (NetworkController.getListener() != null && NetworkController.getNotifier() != NetworkController.getListener()) {
                NetworkController.getListener().onNotify(EVT_XXX, ERR_XXX, arg2, extra);
            }
        }
    }

    public static boolean isStopped() {
        return stopped;
    }

    public static NotifyHandler getNotifier() {
        return notifier;
    }

    public static ApInfo getConfig() {
        return config;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static IHandlerLikeNotify getListener() {
        return listener;
    }

}
