package com.ralvivan.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the super module on the Bluetooth SPP link (no module on this machine). It reads
 * the host's frames DD 02 01 03 00 LEN_H LEN_L CMD payload CK_H CK_L EE FF from one stream (under
 * Robolectric: ShadowBluetoothSocket.getOutputStreamSink()) and writes its replies, in the same
 * frame, to the other (getInputStreamFeeder()). Bytes before a DD (such as FunctionAsk's 2-byte
 * prefix) are skipped; frames with a bad checksum or tail are dropped unanswered.
 * <p>
 * Each command byte has a {@link Handler} in {@link #handlers}; add one with
 * {@link #on(int, Handler)}. A handler computes its reply from the request and the module's state
 * (the public fields below) and returns the whole reply frame ({@link #reply}), or null for none.
 * Replies echo the command at [7]; the status sits at [8]/[9] as each command's reader expects.
 */
public class SuperModuleStandIn implements Runnable {

    /** Answers one request frame; returns the reply frame, or null for no reply. */
    public interface Handler {
        byte[] answer(SuperModuleStandIn module, byte[] request);
    }

    // ---- the module's state ----
    public volatile boolean poweredOn = false;
    public String mac = "00:05:29:6A:10:01";
    public String version = "V2.1.7";
    public String regionNo = "330000";
    public String apSsid = "SuperModule-1001";
    public String apPassword = "sm12345678";
    public String apSecurityPolicy = "WPA2-PSK";
    public String firmwareSystemVersion = "3.4.0";
    public String firmwareMarker = "locked";
    /** A newer firmware the module can fetch and install itself; null when there is none. */
    public String availableFirmwareVersion = null;
    /** The last firmware file the host pointed the module at. */
    public String firmwareUpdatePath;
    /** What the last time sync (0xC1) carried. */
    public String syncedTime;
    public String timeSender;
    public String hostBluetoothMac;
    public int heartBeats;
    /** Function bits (SenterAuthManager.ModuleFlags) and how many functions run now. */
    public long functionCode = 0x00800021L;
    public int functionCount = 3;
    /** Sent in byte 4 of the FunctionAsk reply. */
    public int waveLengthGroupType = 2;
    public boolean qingHeCha = false;
    public int clipPower = 3650;
    public int clipVersion = 12;
    /** Error injection: answer nothing, or answer with a broken checksum. */
    public volatile boolean silent = false;
    public volatile boolean corruptChecksum = false;
    /** Byte 1 of its replies: 0x02, or 0x05 for a module of the older protocol, whose 0xA9 JSON sits under "param". */
    public volatile int protocol = 0x02;
    /** Every valid frame received, in order. */
    public final java.util.List<byte[]> received = new java.util.concurrent.CopyOnWriteArrayList<>();

    public final Map<Integer, Handler> handlers = new ConcurrentHashMap<>();

    private final InputStream fromHost;
    private final OutputStream toHost;
    private volatile boolean running = true;
    private Thread thread;
    private Thread writer;
    private final java.util.concurrent.BlockingQueue<byte[]> outgoing = new java.util.concurrent.LinkedBlockingQueue<>();

    public SuperModuleStandIn(InputStream fromHost, OutputStream toHost) {
        this.fromHost = fromHost;
        this.toHost = toHost;
        on(0xA2, (m, req) -> {                           // power: payload 01 01 on, 01 02 off
            boolean on = payload(req).length > 1 && payload(req)[1] == 0x01;
            m.poweredOn = on;
            return reply(0xA2, 0x00, on ? 0x10 : 0x20);
        });
        on(0xA9, (m, req) -> m.poweredOn ? reply(0xA9, (m.protocol == 0x05 ? "{\"param\":" + m.deviceInfoJson() + "}"
                : m.deviceInfoJson()).getBytes(StandardCharsets.UTF_8)) : null);
        on(0xC1, (m, req) -> {                           // time sync, no reply
            try {
                JSONObject json = new JSONObject(new String(payload(req), StandardCharsets.UTF_8));
                m.syncedTime = json.optString("time", null);
                m.timeSender = json.optString("sender", null);
                m.hostBluetoothMac = json.optString("bluetoothMac", null);
            } catch (JSONException e) {
                m.syncedTime = null;
            }
            return null;
        });
        on(0xAD, (m, req) -> {                           // heartbeat: [8]=1, [9]=0
            m.heartBeats++;
            return reply(0xAD, 0x01, 0x00);
        });
        on(0xAE, (m, req) -> {                           // FunctionAsk: [4] wavelength group, [9] count
            byte[] r = reply(0xAE, 0x00, m.functionCount);
            r[4] = (byte) m.waveLengthGroupType;
            return withChecksum(r);
        });
        on(0xAF, (m, req) -> {                           // QingHeCha switch: [9] the state now
            byte[] p = payload(req);
            m.qingHeCha = p.length > 0 && p[0] == 0x01;
            return reply(0xAF, 0x00, m.qingHeCha ? 0x01 : 0x00);
        });
        on(0xAC, (m, req) -> reply(0xAC, new byte[]{     // function code, high byte first
                (byte) (m.functionCode >> 24), (byte) (m.functionCode >> 16),
                (byte) (m.functionCode >> 8), (byte) m.functionCode}));
        on(0xAB, (m, req) -> reply(0xAB, 0x00,           // clip: [9..10] power, [11] version
                m.clipPower >> 8, m.clipPower & 0xFF, m.clipVersion));
        on(0xBA, (m, req) ->                             // firmware check: [8] 1 = newer one available
                reply(0xBA, m.availableFirmwareVersion != null ? 0x01 : 0x00));
        on(0xBB, (m, req) -> {                           // self update: [8] 0 = installed
            if (m.availableFirmwareVersion == null) {
                return reply(0xBB, 0x01);
            }
            m.firmwareSystemVersion = m.availableFirmwareVersion;
            m.availableFirmwareVersion = null;
            return reply(0xBB, 0x00);
        });
        on(0xBC, (m, req) -> {                           // update from a file: [9] 0 = accepted
            String path = new String(payload(req), StandardCharsets.UTF_8).trim();
            boolean ok = path.startsWith("/") && path.length() > 1;
            if (ok) {
                m.firmwareUpdatePath = path;
            }
            return reply(0xBC, 0x00, ok ? 0x00 : 0x01);
        });
    }

    // ---- the barcode scanner (0xEB power: payload 01 01 on, 01 02 off, reply [9] 0x10 on / 0x20 off;
    // 0xEC trigger: reply [8] 0, then the code read, empty while nothing is under the scanner). ----
    public volatile boolean barcodePowered;
    /** Cable pair matching (0xEE: payload 01 01 on, 01 02 off; reply [9] 0x10 on / 0x20 off). */
    public volatile boolean cablePairing;
    /** The barcode under the scanner; null when there is none. */
    public volatile String barcodeToScan;

    {
        on(0xEB, (m, req) -> {
            byte[] p = payload(req);
            m.barcodePowered = p.length > 1 && p[1] == 0x01;
            return reply(0xEB, 0x00, m.barcodePowered ? 0x10 : 0x20);
        });
        on(0xEE, (m, req) -> {                           // cable pair matching on the power board
            byte[] p = payload(req);
            m.cablePairing = p.length > 1 && p[1] == 0x01;
            return reply(0xEE, 0x00, m.cablePairing ? 0x10 : 0x20);
        });
        on(0xEC, (m, req) -> {
            if (!m.barcodePowered) {
                return null;
            }
            byte[] code = m.barcodeToScan == null ? new byte[0] : m.barcodeToScan.getBytes(StandardCharsets.UTF_8);
            byte[] p = new byte[code.length + 1];
            System.arraycopy(code, 0, p, 1, code.length);
            return reply(0xEC, p);
        });
    }

    // ---- the module's check (0xB4 power: payload 01 01 on, 01 02 off, reply [9] 0x10/0x11 on done/failed,
    // 0x20/0x21 off done/failed; 0xB2 run: reply [8] 0 passed, then 0xB8 [9] the result, which the host
    // acknowledges with 0xB8 01). The check powers on only on a powered module. ----
    public volatile boolean checkPowered;
    /** What the check finds, reported at [9] of 0xB8. */
    public volatile int checkResult = 1;
    public volatile boolean checkAcknowledged;

    {
        on(0xB4, (m, req) -> {
            byte[] p = payload(req);
            if (p.length > 1 && p[1] == 0x01) {
                m.checkPowered = m.poweredOn;
                return reply(0xB4, 0x00, m.checkPowered ? 0x10 : 0x11);
            }
            boolean was = m.checkPowered;
            m.checkPowered = false;
            return reply(0xB4, 0x00, was ? 0x20 : 0x21);
        });
        on(0xB2, (m, req) -> {
            if (!m.checkPowered) {
                return reply(0xB2, 0x01);
            }
            m.checkAcknowledged = false;
            try {
                m.send(reply(0xB2, 0x00));
            } catch (IOException e) {
                return null;
            }
            return reply(0xB8, 0x00, m.checkResult);
        });
        on(0xB8, (m, req) -> {
            m.checkAcknowledged = true;
            return null;
        });
    }

    // ---- the speed test (0xA6 network, 0x0C test, 0xA8 stop, 0xA5 custom command, 0x0E/0x2E MEID,
    // 0x1E power-off notice). A test samples the line rate of the configured network. ----
    /** The networkMode of the last accepted network config ("0xC1".."0xC4"), null before one. */
    public volatile String networkMode;
    public String pppoeAccount = "pppoe01";
    public String pppoePassword = "pw0001";
    public String remoteApSsid = "FTTH-AP";
    public String remoteApPassword = "ftth8888";
    public volatile boolean remoteApLinked;
    /** false: the WAN cable is out, every network config fails with 0x12. */
    public volatile boolean wanConnected = true;
    /** The line rate in Mbit/s; a test's samples ramp up to it. */
    public double lineRateMbps = 200.0;
    /** Samples in a test when the order names no "testTime", and the gap between them. */
    public int testSamples = 3;
    public long sampleMillis = 20;
    public volatile boolean testing;
    public volatile String lastOrder;
    public volatile String lastCustomJson;
    public volatile String meid;
    public volatile boolean powerOffNotified;
    /** Packet capture state and the files the module holds: name, size, path number. */
    public volatile boolean capturing;
    public int captures;
    public String captureDir = "/data/tcpdump";
    public final java.util.List<String[]> files = new java.util.concurrent.CopyOnWriteArrayList<>(java.util.Arrays.asList(
            new String[]{"capture0.pcap", "2048", "1"}, new String[]{"speed.log", "512", "2"}, new String[]{"old.pcap", "4096", "1"}));

    {
        on(0xA6, (m, req) -> reply(0xA6, m.configureNetwork(new String(payload(req), StandardCharsets.UTF_8))));
        on(0x0C, (m, req) -> {
            m.startTest(new String(payload(req), StandardCharsets.UTF_8));
            return null;
        });
        on(0xA8, (m, req) -> {                           // stop: [8] 1 = a test was running
            boolean was = m.testing;
            m.testing = false;
            return reply(0xA8, was ? 0x01 : 0x00);
        });
        on(0xA5, (m, req) -> {                           // custom command: acknowledged in packets
            m.lastCustomJson = new String(payload(req), StandardCharsets.UTF_8);
            try {
                JSONObject param = new JSONObject(m.lastCustomJson).getJSONObject("param");
                param.put("ack", param.length());
                m.sendPackets(0xA5, param.toString());
            } catch (JSONException | IOException e) {
                return reply(0x3E, 0x05, 0x01);          // json error: [8] command, [9] reason
            }
            return null;
        });
        on(0x0E, (m, req) -> {                           // the host's MEID, answering the module's ask
            m.meid = paramString(req, "meid");
            return null;
        });
        on(0x2E, (m, req) -> {                           // MEID report: [8] upgrade state, 0 none needed
            m.meid = paramString(req, "meid");
            if (m.availableFirmwareVersion == null) {
                return reply(0x2E, 0x00);
            }
            m.firmwareSystemVersion = m.availableFirmwareVersion;
            m.availableFirmwareVersion = null;
            return reply(0x2E, 0x01);
        });
        on(0x1E, (m, req) -> {
            m.powerOffNotified = true;
            return null;
        });
        on(0xF1, (m, req) -> {                           // capture: 01 start -> 0xF1, 02 stop -> 0xF4 [8] state, path
            byte[] p = payload(req);
            if (p.length > 0 && p[0] == 0x01) {
                m.capturing = true;
                return reply(0xF1, 0x00);
            }
            boolean was = m.capturing;
            m.capturing = false;
            byte[] path = (was ? m.captureDir + "/capture" + (++m.captures) + ".pcap" : "").getBytes(StandardCharsets.UTF_8);
            byte[] body = new byte[1 + path.length];
            body[0] = (byte) (was ? 0x00 : 0x01);
            System.arraycopy(path, 0, body, 1, path.length);
            return reply(0xF4, body);
        });
        on(0xF7, (m, req) -> {                           // browse path n (3: all): [8] 0, [9] type, then the JSON list
            byte[] p = payload(req);
            int which = p.length > 0 ? p[0] : 0;
            try {
                org.json.JSONArray list = new org.json.JSONArray();
                for (String[] f : m.files) {
                    if (which == 3 || Integer.parseInt(f[2]) == which) {
                        list.put(new JSONObject().put("fileName", f[0]).put("fileSize", f[1]).put("fileType", Integer.parseInt(f[2])));
                    }
                }
                byte[] json = new JSONObject().put("fileNumber", list.length()).put("data", list).toString().getBytes(StandardCharsets.UTF_8);
                byte[] body = new byte[2 + json.length];
                body[0] = 0x00;
                body[1] = (byte) which;
                System.arraycopy(json, 0, body, 2, json.length);
                return reply(0xF7, body);
            } catch (JSONException e) {
                return reply(0xF7, 0x01, which);
            }
        });
        on(0xF8, (m, req) -> {                           // delete {"option":[{"filename":..,"selected":"true"},..]}: [8] 0 all selected deleted, 1 some missing
            try {
                org.json.JSONArray options = new JSONObject(new String(payload(req), StandardCharsets.UTF_8)).getJSONArray("option");
                boolean all = true;
                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.getJSONObject(i);
                    String name = option.getString("filename");
                    if (option.optBoolean("selected")) {
                        all &= m.files.removeIf(f -> f[0].equals(name));
                    }
                }
                return reply(0xF8, all ? 0x00 : 0x01);
            } catch (JSONException e) {
                return reply(0xF8, 0x01);
            }
        });
    }

    // ---- network settings (0xB1 remote AP scan, 0xB3 remote AP link state, 0x5B its detail,
    // 0xCC module AP on/off, 0xCD 5G band off). ----
    /** The APs the module sees: essid, rssi, security policy, frequency, channel. */
    public final java.util.List<String[]> visibleAps = new java.util.concurrent.CopyOnWriteArrayList<>(java.util.Arrays.asList(
            new String[]{"FTTH-AP", "-48", "WPA2-PSK", "2437", "6"},
            new String[]{"Lab-5G", "-61", "WPA2-PSK", "5180", "36"}));
    public volatile boolean apOn = true;
    public volatile boolean band5GOn = true;

    {
        on(0xB1, (m, req) -> {                           // scan: the list, then {"apNumber":0} ends it
            try {
                org.json.JSONArray data = new org.json.JSONArray();
                for (String[] ap : m.visibleAps) {
                    if (!m.band5GOn && ap[3].startsWith("5")) {
                        continue;
                    }
                    data.put(new JSONObject().put("apEssid", ap[0]).put("apRssi", ap[1]).put("apSecurityPolicy", ap[2])
                            .put("apFrequency", ap[3]).put("apChannel", ap[4]).put("apLinked", m.remoteApLinked && ap[0].equals(m.remoteApSsid) ? 1 : 0));
                }
                if (data.length() > 0) {
                    m.send(reply(0xB1, new JSONObject().put("apNumber", data.length()).put("data", data).toString().getBytes(StandardCharsets.UTF_8)));
                }
                return reply(0xB1, new JSONObject().put("apNumber", 0).put("data", new org.json.JSONArray()).toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException | IOException e) {
                return null;
            }
        });
        on(0xB3, (m, req) -> reply(0xB3, 0x00, m.remoteApLinked ? 0x01 : 0x00));   // [9] 1 = linked
        on(0x5B, (m, req) -> {                           // the linked AP, {"apConnectState":0} when none
            JSONObject json = new JSONObject();
            try {
                json.put("apConnectState", m.remoteApLinked ? 1 : 0);
                for (String[] ap : m.visibleAps) {
                    if (m.remoteApLinked && ap[0].equals(m.remoteApSsid)) {
                        json.put("apEssid", ap[0]).put("apRssi", ap[1]).put("apSecurityPolicy", ap[2]).put("apFrequency", ap[3]).put("apChannel", ap[4]);
                    }
                }
            } catch (JSONException e) {
                return null;
            }
            return reply(0x5B, json.toString().getBytes(StandardCharsets.UTF_8));
        });
        on(0xCC, (m, req) -> {                           // AP: payload 01 01 on, 01 02 off; [9] 0x10/0x20
            byte[] p = payload(req);
            m.apOn = p.length > 1 && p[1] == 0x01;
            return reply(0xCC, 0x00, m.apOn ? 0x10 : 0x20);
        });
        on(0xCD, (m, req) -> {                           // 5G off, no reply
            m.band5GOn = false;
            return null;
        });
    }

    // ---- network-layer tests (0xD1 ping, 0xD2 stop it, 0xD3 ifconfig, 0xD4 route, 0xD5 tracert,
    // 0xD6 stop it): replies carry [8] 1 on the last part, then the text. Transparent transfer
    // (0x3E, packets of a request) answered in 0xA5 packets; the dial test (0x50). ----
    public String wanInterface = "eth0";
    public String wanIp = "10.10.0.23";
    public String wanMask = "255.255.255.0";
    public String wanGateway = "10.10.0.1";
    public volatile boolean pinging;
    public volatile boolean tracing;
    /** The transparent transfer gathered so far (url in mode 0, postfields in mode 1). */
    public final StringBuilder transfer = new StringBuilder();
    public volatile boolean dialTesting;
    public volatile String dialAccount;
    public volatile String dialTaskId;

    {
        on(0xD3, (m, req) -> {
            String iface = params(req).optString("ifconfigparam", m.wanInterface);
            String text = iface.isEmpty() || iface.equals(m.wanInterface)
                    ? m.wanInterface + ": inet " + m.wanIp + " netmask " + m.wanMask
                    : iface + ": error fetching interface information: Device not found";
            return reply(0xD3, flagged(1, text));
        });
        on(0xD4, (m, req) -> reply(0xD4, flagged(1, "default via " + m.wanGateway + " dev " + m.wanInterface
                + "\n" + m.network(m.wanIp) + "/24 dev " + m.wanInterface + " src " + m.wanIp)));
        on(0xD1, (m, req) -> {
            JSONObject p = params(req);
            final String addr = p.optString("pingAddress");
            final int count = Integer.parseInt(p.optString("pingTime", "4"));
            final int size = p.optInt("pingByte", 56);
            m.pinging = true;
            m.runLines(0xD1, () -> {
                int sent = 0;
                int received = 0;
                while (sent < count && m.pinging) {
                    sent++;
                    int hops = m.hopsTo(addr);
                    if (hops > 0) {
                        received++;
                        m.sendLine(0xD1, 0, size + " bytes from " + addr + ": icmp_seq=" + sent + " ttl=" + (65 - hops));
                    } else {
                        m.sendLine(0xD1, 0, "From " + m.wanIp + " icmp_seq=" + sent + " Destination Host Unreachable");
                    }
                }
                m.pinging = false;
                m.sendLine(0xD1, 1, "--- " + addr + " ping statistics ---\n" + sent + " packets transmitted, " + received + " received");
            });
            return null;
        });
        on(0xD2, (m, req) -> {
            m.pinging = false;
            return null;
        });
        on(0xD5, (m, req) -> {
            final String addr = params(req).optString("ipaddr");
            m.tracing = true;
            m.runLines(0xD5, () -> {
                int hops = m.hopsTo(addr);
                String[] path = hops == 0 ? new String[]{"*"} : hops == 1 ? new String[]{addr} : new String[]{m.wanGateway, addr};
                int hop = 0;
                while (hop < path.length && m.tracing) {
                    hop++;
                    m.sendLine(0xD5, 0, hop + "  " + path[hop - 1]);
                }
                m.tracing = false;
                m.sendLine(0xD5, 1, "traceroute to " + addr + ": " + hop + " hops");
            });
            return null;
        });
        on(0xD6, (m, req) -> {
            m.tracing = false;
            return null;
        });
        on(0x3E, (m, req) -> {
            JSONObject p = params(req);
            int mode = p.optInt("mode");
            if (p.optInt("packNo") == 1) {
                m.transfer.setLength(0);
            }
            m.transfer.append(mode == 0 ? p.optString("url") : p.optString("postfields"));
            if (p.optInt("packNo") < p.optInt("packTotal")) {
                return null;
            }
            try {                                        // the request as the module received it
                m.sendPackets(0xA5, new JSONObject().put("mode", mode).put("url", mode == 0 ? m.transfer.toString() : p.optString("url"))
                        .put("received", m.transfer.length()).put("packTotal", p.optInt("packTotal")).toString());
            } catch (JSONException | IOException e) {
                return reply(0x3E, 0x3E, 0x01);
            }
            return null;
        });
        on(0x50, (m, req) -> {                           // dial test: JSON starts ([9] 0x10 ok, 0x11 fail, 0x12 busy), 01 02 stops (0x20/0x21)
            byte[] p = payload(req);
            if (p.length > 0 && p[0] == '{') {
                if (m.dialTesting) {
                    return reply(0x50, 0x00, 0x12);
                }
                JSONObject order = params(req);
                if (m.networkMode == null || order.optString("account").isEmpty() || order.optString("taskId").isEmpty()) {
                    return reply(0x50, 0x00, 0x11);
                }
                m.dialTesting = true;
                m.dialAccount = order.optString("account");
                m.dialTaskId = order.optString("taskId");
                return reply(0x50, 0x00, 0x10);
            }
            boolean was = m.dialTesting;
            m.dialTesting = false;
            return reply(0x50, 0x00, was ? 0x20 : 0x21);
        });
    }

    // ---- the optical power test (0x07 start at a wavelength code, [9] 1 supported / 0 not; 0x08 a
    // reading: [9] code, [10] sign 1 minus / 2 below -50 dBm (LOW), [11..12] |dBm|*100, [13..16]
    // uW*100, [17] unit 2 = uW; 0x09 stop; 0x0B calibrate, [9] 1 done). ----
    /** The optical input in dBm per wavelength code (0=850 ... 7=1270); the optical module supports these codes only. */
    public final Map<Integer, Double> ponInputDbm = new ConcurrentHashMap<>(Map.of(2, -12.5, 3, -18.0, 4, -20.0));
    /** Calibration offsets in dB per wavelength code, added to later readings. */
    public final Map<Integer, Double> ponOffsetDb = new ConcurrentHashMap<>();
    /** The wavelength code measured now, -1 when stopped. */
    public volatile int ponWaveCode = -1;

    {
        on(0x07, (m, req) -> {                           // payload 01, code
            byte[] p = payload(req);
            int code = p.length > 1 ? p[1] : -1;
            boolean supported = m.ponInputDbm.containsKey(code);
            if (supported) {
                m.ponWaveCode = code;
            }
            return reply(0x07, 0x00, supported ? 0x01 : 0x00);
        });
        on(0x08, (m, req) -> {
            Double input = m.ponInputDbm.get(m.ponWaveCode);
            if (input == null) {
                return null;
            }
            double dbm = input + m.ponOffsetDb.getOrDefault(m.ponWaveCode, 0.0);
            int centi = (int) Math.round(Math.abs(dbm) * 100);
            long uw = Math.round(Math.pow(10, dbm / 10) * 1000 * 100);
            return reply(0x08, 0x00, m.ponWaveCode, dbm < -50 ? 2 : dbm < 0 ? 1 : 0, centi >> 8, centi,
                    (int) (uw >> 24), (int) (uw >> 16), (int) (uw >> 8), (int) uw, 0x02);
        });
        on(0x09, (m, req) -> {                           // [9] 1 = a test was running
            boolean was = m.ponWaveCode >= 0;
            m.ponWaveCode = -1;
            return reply(0x09, 0x00, was ? 0x01 : 0x00);
        });
        on(0x0B, (m, req) -> {                           // payload 07, code, sign (0 plus), |dBm| as "00.00": the true input
            byte[] p = payload(req);
            Double input = p.length > 7 ? m.ponInputDbm.get((int) p[1]) : null;
            if (input == null) {
                return reply(0x0B, 0x00, 0x00);
            }
            try {
                double truth = Double.parseDouble(new String(p, 3, 5, StandardCharsets.US_ASCII)) * (p[2] == 0 ? 1 : -1);
                m.ponOffsetDb.put((int) p[1], truth - input);
                return reply(0x0B, 0x00, 0x01);
            } catch (NumberFormatException e) {
                return reply(0x0B, 0x00, 0x00);
            }
        });
    }

    /** Hops to addr: 1 on the WAN subnet, 2 beyond the gateway once a network is configured, 0 unreachable. */
    int hopsTo(String addr) {
        if (!isIp(addr) || !wanConnected) {
            return 0;
        }
        return network(addr).equals(network(wanIp)) ? 1 : networkMode != null ? 2 : 0;
    }

    String network(String ip) {
        String[] a = ip.split("\\.");
        String[] mask = wanMask.split("\\.");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            b.append(i > 0 ? "." : "").append(Integer.parseInt(a[i]) & Integer.parseInt(mask[i]));
        }
        return b.toString();
    }

    static byte[] flagged(int flag, String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[1 + t.length];
        body[0] = (byte) flag;
        System.arraycopy(t, 0, body, 1, t.length);
        return body;
    }

    /** One line of a streamed result, sampleMillis after the last. */
    void sendLine(int command, int flag, String text) {
        try {
            Thread.sleep(sampleMillis);
            send(reply(command, flagged(flag, text)));
        } catch (InterruptedException | IOException e) {
            pinging = tracing = false;
        }
    }

    void runLines(int command, Runnable lines) {
        Thread t = new Thread(lines, "SuperModuleStandIn-" + Integer.toHexString(command));
        t.setDaemon(true);
        t.start();
    }

    /** A request's JSON, unwrapped from "param" when it has one; empty when it is no JSON. */
    static JSONObject params(byte[] request) {
        try {
            JSONObject root = new JSONObject(new String(payload(request), StandardCharsets.UTF_8));
            return root.has("param") ? root.getJSONObject("param") : root;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static String paramString(byte[] request, String key) {
        try {
            return new JSONObject(new String(payload(request), StandardCharsets.UTF_8)).getJSONObject("param").optString(key, null);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The 0xA6 status: 1 accepted, 0x11 wrong account or password, 0x12 no network, 0x13 bad parameters. */
    int configureNetwork(String json) {
        JSONObject p;
        try {
            JSONObject root = new JSONObject(json);
            p = root.has("param") ? root.getJSONObject("param") : root;   // unwrapped outside the Banan113 processes
        } catch (JSONException e) {
            return 0x13;
        }
        String mode = p.optString("networkMode");
        int status;
        if ("0xC2".equals(mode)) {
            status = 0x01;
        } else if ("0xC3".equals(mode)) {
            status = pppoeAccount.equals(p.optString("pppoeName")) && pppoePassword.equals(p.optString("pppoePassword")) ? 0x01 : 0x11;
        } else if ("0xC1".equals(mode)) {
            status = isIp(p.optString("staticIp")) && isIp(p.optString("staticMask")) && isIp(p.optString("staticGateway"))
                    && isIp(p.optString("staticDns")) ? 0x01 : 0x13;
        } else if ("0xC4".equals(mode)) {
            status = !remoteApSsid.equals(p.optString("apEssid")) ? 0x13
                    : remoteApPassword.equals(p.optString("apPassword")) ? 0x01 : 0x11;
            remoteApLinked = status == 0x01;
        } else {
            status = 0x13;
        }
        if (status == 0x01 && !wanConnected) {
            status = 0x12;
        }
        if (status == 0x01) {
            networkMode = mode;
        }
        return status;
    }

    static boolean isIp(String s) {
        return s.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");
    }

    /**
     * Runs a test on its own thread: progress 0x0C frames with testState 0 and the current speed,
     * then the result with testState 1 and the average, minimum and maximum of the samples
     * (Mbit/s; currentSpeedTestMethod 2, an upload test, when the order asks for it). Without an
     * accepted network config the result is testState 2 with the reason.
     */
    void startTest(String orderJson) {
        lastOrder = orderJson;
        JSONObject order;
        try {
            JSONObject root = new JSONObject(orderJson);
            order = root.has("param") ? root.optJSONObject("param") : root;   // unwrapped on the Bluetooth link
        } catch (JSONException e) {
            order = null;
        }
        final int samples = order != null && order.has("testTime") ? order.optInt("testTime") : testSamples;
        final int method = order != null ? order.optInt("currentSpeedTestMethod", 1) : 1;
        testing = true;
        Thread t = new Thread(() -> {
            try {
                if (networkMode == null) {
                    testing = false;
                    sendResult(new JSONObject().put("testState", 2).put("speedTestResult", "network not configured"));
                    return;
                }
                double min = Double.MAX_VALUE, max = 0, sum = 0;
                for (int i = 1; i <= samples && testing; i++) {
                    Thread.sleep(sampleMillis);
                    double speed = Math.round(lineRateMbps * i / (i + 1.0) * 100) / 100.0;
                    min = Math.min(min, speed);
                    max = Math.max(max, speed);
                    sum += speed;
                    if (i < samples) {
                        sendResult(new JSONObject().put("testState", 0).put("currentSpeed", speed).put("currentSpeedTestMethod", method));
                    } else {
                        sendResult(new JSONObject().put("testState", 1).put("currentSpeed", speed)
                                .put("avgSpeed", Math.round(sum / samples * 100) / 100.0).put("minSpeed", min)
                                .put("maxSpeed", max).put("currentSpeedTestMethod", method));
                    }
                }
                testing = false;
            } catch (Exception e) {
                testing = false;
            }
        }, "SuperModuleStandIn-test");
        t.setDaemon(true);
        t.start();
    }

    void sendResult(JSONObject param) throws JSONException, IOException {
        send(reply(0x0C, new JSONObject().put("param", param).toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** Sends text as {"param":{packTotal,packNo,content}} frames of up to 64 characters each. */
    public void sendPackets(int command, String text) throws JSONException, IOException {
        int total = Math.max(1, (text.length() + 63) / 64);
        for (int i = 0; i < total; i++) {
            String chunk = text.substring(i * 64, Math.min(text.length(), (i + 1) * 64));
            JSONObject param = new JSONObject().put("packTotal", total).put("packNo", i + 1).put("content", chunk);
            send(reply(command, new JSONObject().put("param", param).toString().getBytes(StandardCharsets.UTF_8)));
        }
    }

    public void on(int command, Handler handler) {
        handlers.put(command & 0xFF, handler);
    }

    public SuperModuleStandIn start() {
        thread = new Thread(this, "SuperModuleStandIn");
        thread.setDaemon(true);
        thread.start();
        writer = new Thread(() -> {
            try {
                while (running) {
                    byte[] frame = outgoing.take();
                    toHost.write(frame);
                    toHost.flush();
                }
            } catch (InterruptedException | IOException e) {
                // stopped, or the host's reader is gone
            }
        }, "SuperModuleStandIn-writer");
        writer.setDaemon(true);
        writer.start();
        return this;
    }

    public void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
        if (writer != null) {
            writer.interrupt();
        }
    }

    /** The 0xA9 reply's JSON, from the module's state. */
    public String deviceInfoJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("regionNo", regionNo);
            json.put("ver", version);
            json.put("mac", mac);
            json.put("apSsid", apSsid);
            json.put("apPassword", apPassword);
            json.put("apSecurityPolicy", apSecurityPolicy);
            json.put("firmwareSystemVersion", firmwareSystemVersion);
            json.put("firmwareMarker", firmwareMarker);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * Sends a frame to the host. One long-lived thread writes them all, in order: a pipe's reader
     * fails ("Pipe broken") once the thread that wrote to it last has ended.
     */
    public void send(byte[] frame) throws IOException {
        outgoing.add(frame);
    }

    @Override
    public void run() {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (running) {
            int n;
            try {
                n = fromHost.read(buffer);
            } catch (IOException e) {
                // A pipe reports its write end dead while the host thread that wrote last is gone;
                // the next host write mends it. A closed pipe ends the module.
                if (!running || "Pipe closed".equals(e.getMessage())) {
                    return;
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException stop) {
                    return;
                }
                continue;
            }
            if (n < 0) {
                return;
            }
            pending.write(buffer, 0, n);
            pending = handleFrames(pending.toByteArray());
        }
    }

    /** Answers every whole frame in data; returns the bytes left for the next read. */
    private ByteArrayOutputStream handleFrames(byte[] data) {
        int i = 0;
        while (true) {
            while (i < data.length && data[i] != (byte) 0xDD) {
                i++;
            }
            if (data.length - i < 7) {
                break;
            }
            int len = ((data[i + 5] & 0xFF) << 8) | (data[i + 6] & 0xFF);
            if (len < 12) {
                i++;
                continue;
            }
            if (data.length - i < len) {
                break;
            }
            byte[] frame = java.util.Arrays.copyOfRange(data, i, i + len);
            if (!isValid(frame)) {
                i++;
                continue;
            }
            i += len;
            received.add(frame);
            Handler handler = handlers.get(frame[7] & 0xFF);
            if (handler == null || silent) {
                continue;
            }
            byte[] reply = handler.answer(this, frame);
            if (reply != null) {
                if (protocol != 0x02) {
                    reply[1] = (byte) protocol;
                    withChecksum(reply);
                }
                if (corruptChecksum) {
                    reply[reply.length - 3] ^= 0x5A;
                }
                try {
                    send(reply);
                } catch (IOException e) {
                    // the host's reader is gone; nothing to answer to
                }
            }
        }
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        rest.write(data, i, data.length - i);
        return rest;
    }

    // ---- frames ----

    public static byte[] payload(byte[] frame) {
        return java.util.Arrays.copyOfRange(frame, 8, frame.length - 4);
    }

    public static byte[] reply(int command, int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        return reply(command, bytes);
    }

    public static byte[] reply(int command, byte[] payload) {
        int len = 12 + payload.length;
        byte[] frame = new byte[len];
        frame[0] = (byte) 0xDD;
        frame[1] = 0x02;
        frame[2] = 0x01;
        frame[3] = 0x03;
        frame[5] = (byte) (len >> 8);
        frame[6] = (byte) len;
        frame[7] = (byte) command;
        System.arraycopy(payload, 0, frame, 8, payload.length);
        frame[len - 2] = (byte) 0xEE;
        frame[len - 1] = (byte) 0xFF;
        return withChecksum(frame);
    }

    /** Writes the checksum over everything before it: ((sum % 65535) ^ 0xFFFF) + 1. */
    public static byte[] withChecksum(byte[] frame) {
        int ck = checksum(frame, frame.length - 4);
        frame[frame.length - 4] = (byte) (ck >> 8);
        frame[frame.length - 3] = (byte) ck;
        return frame;
    }

    static int checksum(byte[] frame, int end) {
        int sum = 0;
        for (int i = 0; i < end; i++) {
            sum += frame[i] & 0xFF;
        }
        return ((sum % 65535) ^ 0xFFFF) + 1;
    }

    static boolean isValid(byte[] frame) {
        int n = frame.length;
        int ck = checksum(frame, n - 4);
        return frame[n - 2] == (byte) 0xEE && frame[n - 1] == (byte) 0xFF
                && frame[n - 4] == (byte) (ck >> 8) && frame[n - 3] == (byte) ck;
    }
}
