package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.io.IOException;
import java.text.ParseException;

/**
 * One logged-in session with the ONU shell over a Channel. getStatus logs in, recognises which
 * shell the ONU runs from the tools it has (and, for "sendcmd", from its firmware version), and
 * builds the matching device on a CommandChannel.
 */
public final class PonSession implements OnuDevice {
    public static final String TAG = "PonSession";
    /** The prompts the ONU shells end their output with. */
    public static final String[] PROMPTS = {"/ #", " > ", "# "};
    /** The probe line: the shell prints the path of each tool it has. */
    public static final String PROBE = "which sendcmd tcapi prolinecmd";
    /** How long the probe may take; settable for tests. */
    public static long probeTimeoutMillis = 10000;

    public final Context context;
    public final Channel channel;
    public final PlatformControllerFactory.PlatformController controller;
    public final CommandChannel commandChannel;
    public OnuConst.ErrorNO errorNo = OnuConst.ErrorNO.SUCCESS;
    public OnuConst.OnuType onuType = OnuConst.OnuType.UnKnown;

    public PonSession(Context context, Channel channel, PlatformControllerFactory.PlatformController controller) {
        this.context = context;
        this.channel = channel;
        this.controller = controller;
        this.commandChannel = new CommandChannel(this);
    }

    public static boolean isPrompt(String line) {
        String l = line.replaceAll("\\s+$", "") + " ";
        for (String p : PROMPTS) {
            if (l.endsWith(p) || l.trim().endsWith(p.trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isConnected() {
        return channel.isConnected() && channel.isLoggedIn();
    }

    @Override
    public OnuConst.ErrorNO getErrorNo() {
        return errorNo;
    }

    @Override
    public String execCommand(long timeoutMills, String... commands) throws IOException, InterruptedException {
        StringBuilder sb = new StringBuilder();
        for (String command : commands) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            channel.sendCommand(command);
            sb.append(channel.readUntilPrompt(timeoutMills, PROMPTS));
        }
        return sb.toString();
    }

    /**
     * Logs in and recognises the ONU once; later calls report the first result.
     */
    @Override
    public synchronized OnuConst.ErrorNO getStatus() {
        if (commandChannel.getDevice() != null) {
            return OnuConst.ErrorNO.SUCCESS;
        }
        try {
            if (!channel.isLoggedIn()) {
                channel.login();
            }
            onuType = recognise();
        } catch (IOException e) {
            LogUtil.error(TAG, "login", e);
            return errorNo = OnuConst.ErrorNO.FAIL_CHANNEL_ERROR;
        } catch (InterruptedException e) {
            return errorNo = OnuConst.ErrorNO.FAIL_INTERRUPT;
        }
        OnuDevice2 device = createDevice(onuType);
        if (device == null) {
            LogUtil.error(TAG, "unrecognised ONU");
            return errorNo = OnuConst.ErrorNO.FAIL_RECOGNISE_ERROR;
        }
        commandChannel.setDevice(device);
        device.setListener(commandChannel);
        return errorNo = OnuConst.ErrorNO.SUCCESS;
    }

    private OnuConst.OnuType recognise() throws IOException, InterruptedException {
        String reply = execCommand(probeTimeoutMillis, PROBE);
        LogUtil.info(TAG, "probe-->" + reply);
        if (reply.contains("/sendcmd")) {
            // Design A dates its firmware by a yyMMdd_HHmm build stamp in the extended version.
            GetDeviceInfoCommand info = new GetDeviceInfoCommand();
            String line = info.buildCommand();
            String version;
            try {
                version = info.<DeviceInfo>parseResult(CommandChannel.stripEcho(execCommand(probeTimeoutMillis, line), line)).extendVersion;
            } catch (ParseException e) {
                version = null;
            }
            if (version != null && RemoteOnuDevice.parseVersionDate(version.trim()).getTime() != Long.MAX_VALUE) {
                return OnuConst.OnuType.TypeA;
            }
            return OnuConst.OnuType.TypeC;
        }
        if (reply.contains("/tcapi")) {
            // Design B: the tcapi/prolinecmd shell.
            return OnuConst.OnuType.TypeB;
        }
        return OnuConst.OnuType.UnKnown;
    }

    private OnuDevice2 createDevice(OnuConst.OnuType type) {
        switch (type) {
            case TypeA:
                // The handheld's own ONU is driven by SenterOnuDevice, an ONU behind a box by RemoteOnuDevice.
                return controller instanceof PdaController ? new SenterOnuDevice(context, controller) : new RemoteOnuDevice(context, controller);
            case TypeB:
                // As in design A: the handheld's own ONU by OnuDeviceAdapter, an ONU behind a box by RemoteOnuDevice2.
                return controller instanceof PdaController ? new OnuDeviceAdapter(context, controller) : new RemoteOnuDevice2(context, controller);
            case TypeC:
            case TypeCSmart:
                return new OnuDevice3(context, controller);
            default:
                return null;
        }
    }

    @Override
    public String execWithRetry(String message, int retry, String... commands) throws InterruptedException, IOException {
        String reply = "";
        for (int i = 0; i < retry; i++) {
            reply = execCommand(probeTimeoutMillis, commands);
            if (!reply.trim().isEmpty()) {
                break;
            }
            LogUtil.warn(TAG, message + " retry " + (i + 1));
        }
        return reply;
    }

    @Override
    public void close() {
        if (channel.isLoggedIn()) {
            channel.logout();
        }
    }

    @Override
    public CommandChannel getSession() {
        return commandChannel;
    }
}
