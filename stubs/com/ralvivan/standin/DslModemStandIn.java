/*
 * Runs a loopback server on a free port whose accept loop sits on a daemon thread and starts one
 * daemon session thread per connection. Each session prints the chip banner, checks the login
 * against user and password, then answers one trimmed command per line through the synchronized
 * answer method until "quit" or end of stream. Replies are built from the public line-state fields
 * at the moment of each command, and the configure and WAN commands change mode and interfaces in
 * place.
 */
package com.ralvivan.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the xDSL modem's Telnet command line (no real modem on this machine): a loopback
 * server with the login banner that names the chip, answering the commands the modem servers
 * send ("adsl info --stats", "get dsl config", "wan show", ...) from the line state it holds.
 * Telnet IAC sequences from the client are skipped.
 */
public class DslModemStandIn implements Runnable {
    public static final String BROADCOM_ADSL = "BCM96338";
    public static final String BROADCOM_VDSL = "BCM963268";
    public static final String CONEXANT = "Conexant";

    public final String chip;
    public String user = "admin";
    public String password = "admin";

    // line state
    public volatile boolean showtime = true;
    public volatile boolean lockFailure = false;
    public String standard = "ADSL2+";
    public int upMaxKbps = 1100, downMaxKbps = 24000, upRateKbps = 1020, downRateKbps = 20480;
    public double snrDown = 12.5, snrUp = 9.1, attnDown = 20.5, attnUp = 11.0, pwrDown = 18.2, pwrUp = 12.3;
    public long crcDown, crcUp, hecDown, hecUp, fecDown, fecUp, ncdDown, ncdUp, ocdDown, ocdUp, sfErrDown, sfErrUp;
    public String mode = "a";
    public double qlnDbmHz = -140.5;
    public String dslamVendor = "IKNS:0x0001";
    public final Map<String, String> interfaces = new LinkedHashMap<String, String>();
    public volatile int commandCount;

    private final ServerSocket server;
    private final Thread thread;

    public DslModemStandIn(String chip) throws IOException {
        this.chip = chip;
        interfaces.put("atm0", "0.8.35");
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        thread = new Thread(this, "DslModemStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    private String prompt() {
        return CONEXANT.equals(chip) ? "$ " : "> ";
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "DslModemStandIn.session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            write(out, chip + " DSL Router\r\nLogin: ");
            String u = readLine(in);
            write(out, "Password: ");
            String p = readLine(in);
            if (!user.equals(u) || !password.equals(p)) {
                write(out, "Login incorrect\r\n");
                return;
            }
            write(out, "\r\n" + prompt());
            String line;
            while ((line = readLine(in)) != null) {
                String cmd = line.trim();
                if (cmd.equals("quit")) {
                    return;
                }
                commandCount++;
                write(out, answer(cmd) + prompt());
            }
        } catch (IOException ignored) {
        }
    }

    synchronized String answer(String cmd) {
        if (lockFailure) {
            return "Could not run command due to lock failure\r\n";
        }
        StringBuilder b = new StringBuilder();
        if (cmd.equals("adsl info --stats") || cmd.equals("get dsl config")
                || cmd.equals("get dsl params") || cmd.equals("get dsl stats cntrs")) {
            b.append("adsl: ADSL driver and PHY status\r\n");
            b.append("Oper Status: ").append(showtime ? "Showtime" : "Idle").append("\r\n");
            b.append("Conn Standard: ").append(standard).append("\r\n");
            b.append("Upstream Max rate: ").append(showtime ? upMaxKbps : 0).append("\r\n");
            b.append("Downstream Max rate: ").append(showtime ? downMaxKbps : 0).append("\r\n");
            b.append("Tx Line Rate(kbps): ").append(showtime ? upRateKbps : 0).append("\r\n");
            b.append("Rx Line Rate(kbps): ").append(showtime ? downRateKbps : 0).append("\r\n");
            b.append("\r\n                 Down       Up\r\n");
            row(b, "SNR (dB)", snrDown, snrUp);
            row(b, "Attn(dB)", attnDown, attnUp);
            row(b, "Pwr(dBm)", pwrDown, pwrUp);
            row(b, "CRC", crcDown, crcUp);
            row(b, "HEC", hecDown, hecUp);
            row(b, "FEC", fecDown, fecUp);
            row(b, "NCD", ncdDown, ncdUp);
            row(b, "OCD", ocdDown, ocdUp);
            row(b, "SFErr", sfErrDown, sfErrUp);
        } else if (cmd.equals("adsl info --Bits") || cmd.equals("get dsl route")) {
            // bits per tone follow the downstream SNR margin
            tones(b, showtime ? (int) Math.min(15, Math.max(2, snrDown)) : 0);
        } else if (cmd.equals("adsl info --SNR")) {
            tones(b, showtime ? snrDown : 0);
        } else if (cmd.equals("adsl info --Hlog")) {
            tones(b, showtime ? -attnDown : 0);
        } else if (cmd.equals("adsl info --QLN")) {
            tones(b, showtime ? qlnDbmHz : 0);
        } else if (cmd.equals("adsl info --vendor")) {
            b.append("DSLAM_info: ").append(showtime ? dslamVendor : "-").append("\r\n");
        } else if (cmd.equals("wan show") || cmd.equals("get atm vc intf")) {
            b.append("Interface  VCC       Service   Status  IP\r\n");
            for (Map.Entry<String, String> e : interfaces.entrySet()) {
                b.append(e.getKey()).append("  ").append(e.getValue()).append("  br_").append(e.getValue().replace('.', '_'))
                        .append("  Up  0.0.0.0\r\n");
            }
        } else if (cmd.startsWith("adsl configure --mod ")) {
            mode = cmd.substring("adsl configure --mod ".length());
        } else if (cmd.startsWith("modify dsl config ")) {
            mode = cmd.substring("modify dsl config ".length());
        } else if (cmd.startsWith("wan add interface atm 0.")) {
            String vc = cmd.substring("wan add interface atm ".length()).split(" ")[0];
            interfaces.put("atm" + interfaces.size(), vc);
            b.append("interface was configured successfully\r\n");
        } else if (cmd.startsWith("wan delete interface atm 0.")) {
            String vc = cmd.substring("wan delete interface atm ".length()).split(" ")[0];
            interfaces.values().remove(vc);
        } else if (cmd.startsWith("modify atm vc intf ifname ")) {
            String[] t = cmd.split(" ");
            interfaces.put(t[5], "0." + t[7] + "." + t[9]);
        } else if (cmd.equals("commit") || cmd.startsWith("wan add service") || cmd.startsWith("wan delete service")
                || cmd.startsWith("adsl profile")) {
            // accepted
        } else {
            b.append("Unknown command: ").append(cmd).append("\r\n");
        }
        return b.toString();
    }

    /**
     * One "tone: value" line per tone; the first tones carry no data.
     */
    private static void tones(StringBuilder b, double value) {
        for (int tone = 0; tone < 32; tone++) {
            b.append(tone).append(": ").append(tone < 6 ? "0" : fmt(value)).append("\r\n");
        }
    }

    private static void row(StringBuilder b, String name, double down, double up) {
        b.append(String.format(Locale.ENGLISH, "%s: %s %s\r\n", name, fmt(down), fmt(up)));
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /**
     * Reads one line, skipping Telnet IAC sequences; null at end of stream.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            // Only IAC plus one byte, or IAC with WILL/WONT/DO/DONT plus its option byte, is
            // dropped here. Unlike standard Telnet, a doubled IAC is discarded instead of giving
            // one 0xFF data byte, and after IAC SB only two bytes are skipped, so the
            // subnegotiation body ends up in the line text.
            if (c == 0xFF) {
                int verb = in.read();
                if (verb >= 0xFB && verb <= 0xFE) {
                    in.read();
                }
                continue;
            }
            if (c == '\n') {
                return b.toString();
            }
            if (c != '\r' && c != 0) {
                b.append((char) c);
            }
        }
        return b.length() > 0 ? b.toString() : null;
    }
}
