package com.ralvivan.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the speed module on the handheld's serial port (no module on this machine):
 * SuperModuleStandIn's frames and handlers on a pty (PtyDevice). Its power follows two of the
 * handheld's GPIO lines, which reach it as the shell lines "echo 1|0 > line" ({@link #shell}, for
 * ShadowShellExecutor): it is on while its supply line and its serial line are both high. On
 * power-up it announces itself with its 0xA9 module info and, not knowing the host's MEID yet,
 * asks for it (0x0E); the pty holds both until the host reads its port.
 */
public class SerialSpeedModuleStandIn extends PtyDevice {
    private static final Pattern ECHO = Pattern.compile("echo\\s+([01])\\s*>\\s*(\\S+)");

    public final SuperModuleStandIn module;
    private final String supplyLine;
    private final String serialLine;
    private final Map<String, String> lines = new ConcurrentHashMap<>();
    private final PipedOutputStream toModule = new PipedOutputStream();

    public SerialSpeedModuleStandIn(String supplyLine, String serialLine) throws IOException {
        super();
        this.supplyLine = supplyLine;
        this.serialLine = serialLine;
        module = new SuperModuleStandIn(new PipedInputStream(toModule, 64 * 1024), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                send(Arrays.copyOfRange(b, off, off + len));
            }
        }).start();
    }

    /** The handheld's shell as far as it reaches the module: a GPIO line set by echo. */
    public List<String> shell(String cmd) {
        Matcher m = ECHO.matcher(cmd.trim());
        if (m.matches()) {
            lines.put(m.group(2), m.group(1));
            boolean on = "1".equals(lines.get(supplyLine)) && "1".equals(lines.get(serialLine));
            if (on && !module.poweredOn) {
                module.poweredOn = true;
                try {
                    module.send(SuperModuleStandIn.reply(0xA9, module.deviceInfoJson().getBytes(StandardCharsets.UTF_8)));
                    if (module.meid == null) {
                        module.send(SuperModuleStandIn.reply(0x0E, new byte[0]));
                    }
                } catch (IOException e) {
                    // the writer is gone
                }
            } else if (!on) {
                module.poweredOn = false;
            }
        }
        return Collections.emptyList();
    }

    @Override
    protected void onReceived(byte[] data) throws IOException {
        toModule.write(data);
        toModule.flush();
    }

    @Override
    public void close() {
        module.stop();
        super.close();
    }
}
