/*
 * Moves the device onto a neighbouring static IPv4 address on the target's subnet, pings the
 * target from a shell, and reports progress as message 165 to a caller-given IHandlerLikeNotify,
 * an Android Handler, or both. A set call stores the target, notifier and MODE_SET_TARGET in
 * static fields, then asks StNetMnger to apply the address with the shared StaticIpNotifier. That
 * notifier's 164 result starts the ping on a worker thread and moves the mode to MODE_RESTORE.
 * runShellCommand feeds each output line back through the same notifier as 165, which relays it.
 * All state is static, so overlapping calls share and overwrite it.
 */
package com.ralvivan;

import android.os.Handler;
import android.util.Log;

import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StaticIpHelper {

    public static final int MODE_SET_TARGET = 1;
    public static final int MODE_RESTORE = 2;
    /**
     * Decides how a successful or failed 164 result is handled and labelled.
     */
    public static int currentMode;
    public static String targetIp;
    /**
     * Default ping count and packet size used to build the ping command; setPingParams replaces
     * both.
     */
    public static int pingCount = 4;
    public static int pingSize = 1400;
    /**
     * Assigned only by setStaticIpWithMask and never cleared here, so a handler from an earlier
     * call still receives messages during later notifier-based calls.
     */
    public static Handler handler;
    public static IHandlerLikeNotify notifier;
    public static IHandlerLikeNotify defaultNotifier;

    static {
        // Created once, then used both as StNetMnger's callback and as the relay for every 165
        // message.
        defaultNotifier = new StaticIpNotifier();
    }

    public static int getCurrentMode() {
        return currentMode;
    }

    /**
     * Returns the new mode, not the old one.
     */
    public static int setCurrentMode(int newMode) {
        currentMode = newMode;
        return newMode;
    }

    public static String getTargetIp() {
        return targetIp;
    }

    public static String runCommand(String command) {
        return runShellCommand(command);
    }

    public static IHandlerLikeNotify getNotifier() {
        return notifier;
    }

    public static void setPingParams(int pingCount, int pingSize) {
        StaticIpHelper.pingCount = pingCount;
        StaticIpHelper.pingSize = pingSize;
    }

    public static int getPingCount() {
        return pingCount;
    }

    public static int getPingSize() {
        return pingSize;
    }

    public static IHandlerLikeNotify getDefaultNotifier() {
        return defaultNotifier;
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * Disables the card only when StNetMnger reports it as enabled.
     */
    public static void disableNcardIfEnabled() {
        if (StNetMnger.getNCardState()) {
            StNetMnger.disableNcard();
        }
    }

    public static boolean isNcardEnabled() {
        return StNetMnger.getNCardState();
    }

    /**
     * Uses the fixed mask 255.0.0.0.
     */
    public static boolean setStaticIpWithHandler(String targetIp, Handler handler) {
        return setStaticIpWithMask(targetIp, "255.0.0.0", handler);
    }

    public static boolean setStaticIpWithNotifier(String targetIp, IHandlerLikeNotify notifier) {
        return setStaticIpWithMaskAndNotifier(targetIp, "255.0.0.0", notifier);
    }

    /**
     * Rejects a null handler. Because defaultNotifier is then stored as the notifier, the relay
     * skips it and only the handler receives the 165 messages.
     */
    public static boolean setStaticIpWithMask(String targetIp,
                                              String mask, Handler handler) {
        if (handler == null) {
            return false;
        }
        StaticIpHelper.handler = handler;
        return setStaticIpWithMaskAndNotifier(targetIp, mask, defaultNotifier);
    }

    public static boolean setStaticIpWithMaskAndNotifier(String targetIp,
                                                         String mask, IHandlerLikeNotify notifier) {
        // lastIndexOf <= 0 rejects text with no dot or with its only dot first.
        if (isBlank(targetIp) || isBlank(mask) || targetIp.lastIndexOf(".") <= 0 || mask.lastIndexOf(".") <= 0) {
            return false;
        }
        // targetIp is later put into a shell command for ping, so only plain IPv4 addresses are accepted
        if (!targetIp.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return false;
        }
        int newHost = Integer.parseInt(targetIp.substring(targetIp.lastIndexOf(".") + 1));
        if (newHost > 200) {
            newHost = newHost - 1;
        } else {
            newHost = newHost + 1;
        }
        StNetCfgInfo netinfo = new StNetCfgInfo(targetIp.substring(0, targetIp.lastIndexOf(".") + 1) + newHost, mask, targetIp, "", "");
        Log.e("setSn", "打印一下当前的IP = " + netinfo.getIP());
        // Stored before the request, because the 164 callback reads them back through the getters.
        StaticIpHelper.notifier = notifier;
        StaticIpHelper.targetIp = targetIp;

        StaticIpHelper.setCurrentMode(MODE_SET_TARGET);

        // The result always arrives at defaultNotifier, whatever notifier was passed; it then
        // relays to the stored one.
        StNetMnger.setStaticIP(netinfo, defaultNotifier);
        // True means only that the request was issued; the outcome comes later as 164, then 165.
        return true;
    }

    /**
     * Handles the result of setting the static IP and forwards ping output to the notifier and handler.
     */
    public static class StaticIpNotifier implements IHandlerLikeNotify {

        @Override
        public void onNotify(int msg, int arg1, int arg2, final Object obj) {

            // 164 is StNetMnger's result for setting the IP; 165 is relayed to the caller's
            // notifier and handler.
            switch (msg) {

                // 设置静态IP的结果回调
                case 164:
                    String info = null;
                    if (arg1 == 0) { // 成功
                        switch (getCurrentMode()) {
                            case MODE_SET_TARGET:
                                //因为以下的代码块有sleep()。所以开启了子线程
                                new Thread() {
                                    // Sleeps 1 s, or 10 s in total on ST317, before pinging. Any
                                    // exception, including an interruption, is swallowed, and the
                                    // ping still runs.
                                    public void run() {
                                        try {
                                            sleep(1000);
                                            final DeviceController.DeviceModel model = DeviceController.getInstance().getModel();
                                            switch (model) {
                                                case ST317:
                                                    sleep(9000);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } catch (Exception e) {
                                        }
                                        runCommand("ping -c " + getPingCount() + " -s " + getPingSize() + " " + getTargetIp());
                                        //此处设置了mode为2.不再是1了。以后的case属于case 为 MODE_RESTORE的情况。
                                        setCurrentMode(MODE_RESTORE);
                                        // After the ping, 165 with arg1 = 0 marks completion. The
                                        // identity check stops defaultNotifier from calling itself
                                        // in an endless loop when it is also the stored notifier.
                                        if (getNotifier() != null) {
                                            if (getNotifier() != getDefaultNotifier())
                                                getNotifier().onNotify(165,
                                                    0, 0, null);
                                        }
                                        if (getHandler() != null)
                                            getHandler().sendMessage(
                                                getHandler().obtainMessage(
                                                    165,
                                                    0, 0, null));
                                    }
                                }.start();
                                break;
                            // A later successful result in MODE_RESTORE is only relayed as 165
                            // with arg1 = 0, with no ping.
                            case MODE_RESTORE:
                                if (getNotifier() != null) {
                                    if (getNotifier() != getDefaultNotifier()) {
                                        getNotifier().onNotify(165,
                                            0, 0, null);
                                    }
                                }
                                if (getHandler() != null) {
                                    getHandler().sendMessage(getHandler().obtainMessage(
                                        165, 0, 0, null));
                                }

                                break;
                            default:
                                break;
                        }
                    } else if (arg1 == -1) { // 设置IP失败了
                        // Failure in either mode is relayed as 165 with arg1 = -1 and a text
                        // naming the stage; in any other mode the text stays null.
                        switch (getCurrentMode()) {
                            case MODE_SET_TARGET:
                                info = "when setting to target";
                                break;
                            case MODE_RESTORE:
                                info = "when restoring IP";
                                break;
                            default:
                                break;
                        }
                        if (getNotifier() != null) {
                            if (getNotifier() != getDefaultNotifier()) {

                                getNotifier().onNotify(165,
                                    arg1, arg2, info);
                            }
                        }
                        if (getHandler() != null) {
                            getHandler().sendMessage(
                                getHandler().obtainMessage(
                                    165, arg1, arg2,
                                    info));
                        }
                    }
                    break;
                // Relays runShellCommand output unchanged: arg1 = 85 with arg2 = 1 and a line, or
                // arg2 = 0 and null at the end.
                case 165:
                    if (getNotifier() != null) {
                        if (getNotifier() != getDefaultNotifier()) {
                            getNotifier().onNotify(
                                165, arg1, arg2,
                                obj);
                        }

                    }
                    if (getHandler() != null) {
                        getHandler().sendMessage(
                            getHandler().obtainMessage(
                                165, arg1, arg2,
                                obj));
                    }
                    break;
                default:

                    break;

            }
        }
    }


    /**
     * Runs the command through the platform shell and collects every non-blank output line, each
     * ended by a newline, while also relaying each line through the default notifier.
     */
    public static String runShellCommand(String command) {

        // 运行cmd命令
        Process proc = null;
        String[] cmd;

        // 判断当前操作系统是否为 windows
        if (System.getProperty("os.name").contains("ows")) {
            cmd = new String[]{"cmd.exe", "/c", command};
        } else {
            cmd = new String[]{"sh", "-c", command};
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader br = null;
        BufferedReader reader2 = null;

        try {
            proc = Runtime.getRuntime().exec(cmd);
            br = new BufferedReader(new InputStreamReader(
                proc.getInputStream()), 5555);
            reader2 = new BufferedReader(new InputStreamReader(proc.getErrorStream()), 5555);
            final List<String> errLines = new ArrayList<String>();
            // Standard error is drained on its own thread, so a process that writes a lot there
            // does not stall while standard output is still being read.
            Thread errReader = ShellExecutor.drainInBackground(reader2, errLines);
            String msg;
            int errIndex = 0;
            while (true) {
                // Standard output is read to its end first, while standard error is drained on its
                // own thread; its lines come after all regular output.
                msg = br.readLine();
                if (msg == null) {
                    // Joining first means errLines is read only after the background reader has
                    // finished filling it.
                    errReader.join();
                    msg = errIndex < errLines.size() ? errLines.get(errIndex++) : null;
                }
                if (msg == null) {
                    // End of all output is signalled as 165, 85, 0 with no text.
                    getDefaultNotifier().onNotify(165, 85, 0, null);
                    break;
                }
                // Blank lines are neither collected nor relayed.
                if (!isBlank(msg)) {
                    builder.append(msg + "\n");
                    getDefaultNotifier().onNotify(165, 85, 1, msg);
                }
            }
        } catch (Exception ex) {
            // On any exception, the lines gathered so far are still returned.
            ex.printStackTrace();
        } finally {
            if (proc != null) {
                // The process is destroyed even after normal completion, and both readers are then
                // closed quietly.
                proc.destroy();
            }
            ShellExecutor.closeQuietly(br);
            ShellExecutor.closeQuietly(reader2);
        }

        return builder.toString();
    }


    public static boolean isBlank(String str) {
        // Null, empty and whitespace-only strings all count as blank.
        return str == null || str.trim().length() == 0;
    }


}
