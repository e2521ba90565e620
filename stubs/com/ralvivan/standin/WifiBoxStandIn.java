package com.ralvivan.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Wi-Fi6 box (no box on this machine): a TCP client that connects to the
 * handheld's server on loopback and speaks the box frame DD 02 01 03 00 LEN_H LEN_L CMD payload
 * CK_H CK_L EE FF. It answers a scan request (0xB1) with the JSON list of the access points it
 * holds, and a connect request (0xA6, JSON with networkMode "0xC4") with a status byte: 1 when the
 * access point is known and the password is right (that AP is then the linked one), 0x11 for a
 * wrong password, 0x13 for an unknown AP, a wrong security policy or network mode, 0x12 when the
 * JSON cannot be read.
 */
public class WifiBoxStandIn implements Runnable {

    /** One access point the box sees. */
    public static class Ap {
        public final String essid, password, securityPolicy, bssid, frequency, channel, rssi, linkSpeed, quality;

        public Ap(String essid, String password, String securityPolicy, String bssid, String frequency,
                  String channel, String rssi) {
            this.essid = essid;
            this.password = password;
            this.securityPolicy = securityPolicy;
            this.bssid = bssid;
            this.frequency = frequency;
            this.channel = channel;
            this.rssi = rssi;
            this.linkSpeed = "5.8".equals(frequency) || "5".equals(frequency) ? "866Mbps" : "144Mbps";
            int q = Math.max(0, Math.min(100, 2 * (Integer.parseInt(rssi) + 100)));
            this.quality = q + "/100";
        }
    }

    public final List<Ap> aps = new ArrayList<Ap>();
    public volatile String linkedBssid;
    public volatile int scanCount, connectCount;
    public volatile String lastConnectJson;

    private final Socket socket;
    private final Thread thread;

    /** Connects to the handheld's box server at 127.0.0.1:port. */
    public WifiBoxStandIn(int port, List<Ap> aps) throws IOException {
        this.aps.addAll(aps);
        socket = new Socket(InetAddress.getLoopbackAddress(), port);
        thread = new Thread(this, "WifiBoxStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                pending.write(buf, 0, n);
                byte[] data = pending.toByteArray();
                int start = 0;
                while (true) {
                    int s = indexOf(data, start, (byte) 0xDD);
                    if (s < 0 || data.length - s < 7) {
                        break;
                    }
                    int len = ((data[s + 5] & 0xFF) << 8) | (data[s + 6] & 0xFF);
                    if (data.length - s < len) {
                        break;
                    }
                    byte[] frame = Arrays.copyOfRange(data, s, s + len);
                    start = s + len;
                    byte[] reply = answer(frame);
                    if (reply != null) {
                        out.write(reply);
                        out.flush();
                    }
                }
                pending.reset();
                pending.write(data, start, data.length - start);
            }
        } catch (IOException e) {
            // link closed
        }
    }

    private static int indexOf(byte[] data, int from, byte b) {
        for (int i = from; i < data.length; i++) {
            if (data[i] == b) {
                return i;
            }
        }
        return -1;
    }

    /** The reply to one request frame, or null when the frame is not one the box knows. */
    byte[] answer(byte[] frame) {
        if (frame.length < 12 || frame[frame.length - 2] != (byte) 0xEE || frame[frame.length - 1] != (byte) 0xFF
                || !Arrays.equals(checksum(frame, frame.length - 4), Arrays.copyOfRange(frame, frame.length - 4, frame.length - 2))) {
            return null;
        }
        byte cmd = frame[7];
        byte[] payload = Arrays.copyOfRange(frame, 8, frame.length - 4);
        if (cmd == (byte) 0xB1) {
            scanCount++;
            return frame(0xB1, scanJson().getBytes(StandardCharsets.UTF_8));
        } else if (cmd == (byte) 0xA6) {
            connectCount++;
            lastConnectJson = new String(payload, StandardCharsets.UTF_8);
            return frame(0xA6, new byte[]{(byte) connect(lastConnectJson)});
        }
        return null;
    }

    String scanJson() {
        try {
            JSONArray data = new JSONArray();
            for (Ap ap : aps) {
                JSONObject o = new JSONObject();
                o.put("apEssid", ap.essid);
                o.put("apRssi", ap.rssi);
                o.put("apSecurityPolicy", ap.securityPolicy);
                o.put("apBssid", ap.bssid);
                o.put("apLinkSpeed", ap.linkSpeed);
                o.put("apFrequency", ap.frequency);
                o.put("apQuality", ap.quality);
                o.put("apChannel", ap.channel);
                o.put("apLinked", ap.bssid.equals(linkedBssid) ? 1 : 0);
                data.put(o);
            }
            JSONObject root = new JSONObject();
            root.put("apNumber", aps.size());
            root.put("data", data);
            return root.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    int connect(String json) {
        JSONObject req;
        try {
            req = new JSONObject(json);
        } catch (JSONException e) {
            return 0x12;
        }
        if (!"0xC4".equals(req.optString("networkMode"))) {
            return 0x13;
        }
        String mac = req.optString("apMac", "");
        String essid = req.optString("apEssid", "");
        for (Ap ap : aps) {
            if (mac.isEmpty() ? ap.essid.equals(essid) : ap.bssid.equalsIgnoreCase(mac)) {
                if (!ap.securityPolicy.equals(req.optString("apSecurityPolicy"))) {
                    return 0x13;
                }
                if (!"NONE".equals(ap.securityPolicy) && !ap.password.equals(req.optString("apPassword"))) {
                    return 0x11;
                }
                linkedBssid = ap.bssid;
                return 1;
            }
        }
        return 0x13;
    }

    static byte[] frame(int cmd, byte[] payload) {
        int len = 12 + payload.length;
        byte[] f = new byte[len];
        f[0] = (byte) 0xDD;
        f[1] = 0x02;
        f[2] = 0x01;
        f[3] = 0x03;
        f[4] = 0x00;
        f[5] = (byte) (len >> 8);
        f[6] = (byte) len;
        f[7] = (byte) cmd;
        System.arraycopy(payload, 0, f, 8, payload.length);
        byte[] ck = checksum(f, len - 4);
        f[len - 4] = ck[0];
        f[len - 3] = ck[1];
        f[len - 2] = (byte) 0xEE;
        f[len - 1] = (byte) 0xFF;
        return f;
    }

    /** ((sum of the unsigned bytes before the checksum) % 65535 ^ 0xFFFF) + 1, big-endian. */
    static byte[] checksum(byte[] f, int end) {
        int sum = 0;
        for (int i = 0; i < end; i++) {
            sum += f[i] & 0xFF;
        }
        int c = ((sum % 65535) ^ 0xFFFF) + 1;
        return new byte[]{(byte) (c >> 8), (byte) c};
    }
}
