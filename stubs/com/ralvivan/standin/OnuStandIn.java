/*
 * Runs a simulated ONU command shell in memory: handle records each trimmed line, adds to the
 * packet and byte counters, and passes the line through run to sendcmd or the OnuTcapiShell
 * helper, then returns the echo, any output and PROMPT joined by CRLF. In sendcmd, a non-null
 * answer from designA wins over the per-module methods. The registration, optical and WAN states
 * come from fiberLossDb, from the loid checked against oltLoids, and from the wans map. attachTo
 * wraps the box's A2 handler and adds handlers for EA, B9 and C9; a C9 line runs through handle
 * only while loggedIn is set and mute is not.
 */
package com.ralvivan.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the ONU and its shell (no ONU on this machine). It keeps the ONU's state (model,
 * PON type, GPON SN, LOID, EPON MAC, TR-069 account, LAN mode, WANs, the fiber it sits on) and
 * answers each command line with its echo, the output computed from that state, and the prompt.
 * <p>
 * The shell flavour decides which tools it has: SENDCMD ("sendcmd 71 module cmd ...", the ONU
 * OnuDevice3 drives), TCAPI ("tcapi", "prolinecmd" and "sys", the ONU RemoteOnuDevice2 and
 * OnuDeviceAdapter drive; see OnuTcapiShell) or NONE (an ONU the SDK does not know). "which tool..." prints the path of
 * each tool present. Optical readings follow from fiberLossDb; the PON counters grow with every
 * command; the LOID authentication result compares the LOID with the OLT's accounts in
 * oltLoids.
 * <p>
 * Behind the box (BoxBt), {@link #attachTo(SuperModuleStandIn)} makes the box relay its frames:
 * A2/EA power the ONU for test or simulate, B9 01/02 opens or closes the telnet session, and C9
 * carries one command line; its reply is the shell's text in one C9 frame. A powered-off or
 * logged-out ONU leaves C9 unanswered.
 */
public class OnuStandIn {
    public enum Shell { SENDCMD, TCAPI, NONE }

    public static final String PROMPT = "/ # ";

    // ---- the ONU's state ----
    public volatile Shell shell = Shell.SENDCMD;
    public volatile boolean powered;
    public volatile boolean simulating;
    public volatile boolean loggedIn;
    /** Error injection: the shell swallows command lines and prints nothing, not even a prompt. */
    public volatile boolean mute;
    public String modelName = "HG6201T";
    public String hardwareVersion = "HV1.2";
    public String softwareVersion = "V3.0.1_210510";
    public String ponType = "GPON";
    public String snPrefix = "SNTR";
    public String sn = "00A1B2C3";
    public String snPassword = "";
    public String mac = "00:1E:73:4A:10:02";
    public String loid = "";
    public String loidPassword = "";
    public String oui = "00E0FC";
    public String tr069Serial = "00E0FC-HG6201T-00A1B2C3";
    public String acsUrl = "";
    public String acsUser = "";
    public String acsPassword = "";
    public String connReqUser = "";
    public String connReqPassword = "";
    public String lanMode = "NONE";
    public String operator = "CTCC";
    public String areaCode = "9999";
    /** Fiber loss between the OLT and the ONU; 40 dB or more means no light. */
    public double fiberLossDb = 18.4;
    public double txPowerDbm = 2.3;
    public double temperature = 41.5;
    /** The OLT's LOID accounts: LOID to password. */
    public final Map<String, String> oltLoids = new LinkedHashMap<>();
    /** WANs by index; each a map of the fields "sendcmd 71 wancdbg showwan" prints. */
    public final Map<String, Map<String, String>> wans = new LinkedHashMap<>();
    public String registeringLoid;
    public long txPackets, rxPackets, txBytes, rxBytes;
    public int reboots;
    /** Design A (RemoteOnuDevice/SenterOnuDevice) state: fuse flag, LAN the optical port maps to, WAN type, saves, TFTP image. */
    public boolean fusePon = true;
    public String mapLan = "";
    public String wanType = "GPON";
    public int saves;
    public String firmwareImage;
    /** Design B (TCAPI shell) state: build stamp of the extended version, SFP mode, SSIDs, LAN/Wi-Fi terminals, the tcapi store. */
    public String buildStamp = "202105101200";
    public String sfpMode = "Onu";
    public final List<Map<String, String>> wlans = new ArrayList<>();
    public final List<Map<String, String>> tnDevices = new ArrayList<>();
    public final OnuTcapiShell tcapi = new OnuTcapiShell(this);
    /** Every command line the shell got, in order. */
    public final List<String> lines = new ArrayList<>();

    /** The text the shell prints for one line: echo, output, prompt. */
    public synchronized String handle(String line) {
        String l = line.trim();
        lines.add(l);
        txPackets += 3;
        rxPackets += 5;
        txBytes += 3L * 64 + l.length();
        rxBytes += 5L * 512;
        String out = run(l);
        return l + "\r\n" + (out.isEmpty() ? "" : out + "\r\n") + PROMPT;
    }

    private String run(String l) {
        String[] t = l.split("\\s+");
        if (t[0].isEmpty()) {
            return "";
        }
        switch (t[0]) {
            case "which": {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i < t.length; i++) {
                    if (has(t[i])) {
                        sb.append(sb.length() > 0 ? "\r\n" : "").append("/usr/bin/").append(t[i]);
                    }
                }
                return sb.toString();
            }
            case "tcapi":
            case "prolinecmd":
            case "sys":
                if (shell == Shell.TCAPI) {
                    return t[0].equals("tcapi") ? tcapi.tcapi(t) : t[0].equals("sys") ? tcapi.sys(t) : tcapi.prolinecmd(t);
                }
                break;
            case "sendcmd":
                if (has("sendcmd") && t.length > 3 && t[1].equals("71")) {
                    return sendcmd(t);
                }
                break;
            default:
                break;
        }
        return "sh: " + t[0] + ": not found";
    }

    private boolean has(String tool) {
        return shell == Shell.SENDCMD && tool.equals("sendcmd")
                || shell == Shell.TCAPI && (tool.equals("tcapi") || tool.equals("prolinecmd"));
    }

    private static String ok(boolean ok, String why) {
        return ok ? "success" : "fail: " + why;
    }

    private static String arg(String[] t, int i) {
        return t.length > i ? t[i] : "";
    }

    /** The lines only design A sends; null for any other line. */
    private String designA(String module, String cmd, String[] t) {
        String a = arg(t, 4);
        switch (module + " " + cmd) {
            case "othertest savedb":
                saves++;
                return ok(true, "");
            case "othertest setareacode":
                if (!a.matches("[0-9]{4}")) {
                    return ok(false, "bad area code");
                }
                areaCode = a;
                if (t.length > 5) {
                    operator = t[5];
                }
                return ok(true, "");
            case "othertest tftpupdate":
                if (t.length < 7) {
                    return ok(false, "usage: tftpupdate server image pontype");
                }
                firmwareImage = t[5];
                return ok(true, "");
            case "othertest tr069test":
                String v = arg(t, 5);
                switch (a) {
                    case "setacsurl": acsUrl = v; return ok(true, "");
                    case "setacsuser": acsUser = v; return ok(true, "");
                    case "setacspwd": acsPassword = v; return ok(true, "");
                    case "setconnrequser": connReqUser = v; return ok(true, "");
                    case "setconnreqpwd": connReqPassword = v; return ok(true, "");
                    default: return null;
                }
            case "pondbg showfuse":
                return "Fuse:" + (fusePon ? 1 : 0);
            case "pondbg showtcont":
                return "TcontCount:" + (registered() ? 1 : 0);
            case "pondbg setloidauth":
                loid = a;
                loidPassword = arg(t, 5);
                return ok(!a.isEmpty(), "empty loid");
            case "lancdbg showmaplan":
                return "MapLan:" + mapLan;
            case "lancdbg setmaplan":
                mapLan = a;
                return ok(!a.isEmpty(), "empty lan");
            case "wancdbg setwantype":
                if (a.equals("GPON") || a.equals("EPON")) {
                    wanType = a;
                    return ok(true, "");
                }
                return ok(false, "bad wan type");
            case "wancdbg showwans": {
                StringBuilder sb = new StringBuilder("WanCount:" + wans.size());
                for (Map<String, String> w : wans.values()) {
                    sb.append("\r\n");
                    for (Map.Entry<String, String> e : w.entrySet()) {
                        sb.append("\r\n").append(e.getKey()).append(':').append(e.getValue());
                    }
                }
                return sb.toString();
            }
            case "wancdbg delwan":
                for (Map.Entry<String, Map<String, String>> e : wans.entrySet()) {
                    if (e.getValue().get("ServiceModel").equals(a)) {
                        wans.remove(e.getKey());
                        return ok(true, "");
                    }
                }
                return null;
            default:
                return null;
        }
    }

    private String sendcmd(String[] t) {
        String module = t[2];
        String cmd = t[3];
        String designA = designA(module, cmd, t);
        if (designA != null) {
            return designA;
        }
        switch (module) {
            case "othertest":
                if (cmd.equals("tr069test")) {
                    return tr069(arg(t, 4), t);
                }
                return othertest(cmd);
            case "pondbg":
                return pondbg(cmd, arg(t, 4));
            case "lancdbg":
                return lancdbg(cmd, arg(t, 4));
            case "wancdbg":
                return wancdbg(cmd, t);
            default:
                return "fail: unknown module " + module;
        }
    }

    private String othertest(String cmd) {
        switch (cmd) {
            case "heartbeat":
                return ok(true, "");
            case "reboot":
                reboots++;
                return ok(true, "");
            case "restore":
                factoryReset();
                return ok(true, "");
            case "showdevinfo":
                return "ExtendVersion:" + softwareVersion + "\r\nOperator:" + operator + "\r\nAreaCode:" + areaCode
                        + "\r\nHardwareVersion:" + hardwareVersion + "\r\nPonType:" + ponType;
            case "showversion":
                return "Version:" + softwareVersion;
            default:
                return "fail: unknown command " + cmd;
        }
    }

    private String tr069(String cmd, String[] t) {
        switch (cmd) {
            case "showdevinfo":
                return "ModelName:" + modelName + "\r\nHardwareVersion:" + hardwareVersion + "\r\nSoftwareVersion:" + softwareVersion;
            case "showouisn":
                return "OUI:" + oui + "\r\nSerialNumber:" + tr069Serial;
            case "setoui":
                if (arg(t, 5).matches("[0-9A-Fa-f]{6}")) {
                    oui = arg(t, 5).toUpperCase(Locale.ROOT);
                    return ok(true, "");
                }
                return ok(false, "bad oui");
            case "setsn":
                tr069Serial = arg(t, 5);
                return ok(!tr069Serial.isEmpty(), "empty sn");
            case "showitmsconn":
                return "tURL:" + acsUrl + "\r\ntUserName:" + acsUser + "\r\ntUserPassword:" + acsPassword;
            case "setitmsconn":
                if (t.length < 8) {
                    return ok(false, "usage: setitmsconn url user password");
                }
                acsUrl = t[5];
                acsUser = t[6];
                acsPassword = t[7];
                return ok(true, "");
            case "showconnreq":
                return "tConnReqUserName:" + connReqUser + "\r\ntConnReqPassword:" + connReqPassword;
            case "setconnreq":
                if (t.length < 7) {
                    return ok(false, "usage: setconnreq user password");
                }
                connReqUser = t[5];
                connReqPassword = t[6];
                return ok(true, "");
            case "showinformstatus": {
                boolean managed = hasWan("TR069") && !acsUrl.isEmpty();
                String inform = !hasWan("TR069") ? "NO_REPORT_NO_REMOTE_WAN_CONN"
                        : acsUrl.isEmpty() ? "NO_REPORT_INVALID_ACS_CONFIG" : "REPORTED_SUCCESS";
                return "InformState:" + inform + "\r\nIssueResult:" + (managed ? "ITMS_ISSUED_SUCCESS" : "ITMS_NOT_ISSUE_CONFIG")
                        + "\r\nConnReqState:NO_REMOTE_REQ";
            }
            case "register":
                registeringLoid = arg(t, 5);
                loid = registeringLoid;
                if (t.length > 6) {
                    loidPassword = t[6];
                }
                return ok(!loid.isEmpty(), "empty loid");
            case "showregstatus":
                return "RegState:" + registerState();
            default:
                return "fail: unknown command " + cmd;
        }
    }

    String registerState() {
        if (registeringLoid == null) {
            return "REGISTER_NOAUTH_NORESULT";
        }
        switch (authState()) {
            case "SUCCESS":
                return hasWan("TR069") && !acsUrl.isEmpty() ? "REGISTER_OK" : "REGISTER_OLT_OK";
            case "FAIL_AUTH_LOID_NOT_EXIST":
                return "REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST";
            case "FAIL_AUTH_PASSWORD_ERROR":
                return "REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR";
            default:
                return "REGISTER_OLT_FAIL";
        }
    }

    boolean light() {
        return fiberLossDb < 40;
    }

    String authState() {
        if (!light()) {
            return "FAIL_AUTH_INIT";
        }
        if (loid.isEmpty() || !oltLoids.containsKey(loid)) {
            return "FAIL_AUTH_LOID_NOT_EXIST";
        }
        String expected = oltLoids.get(loid);
        return expected == null || expected.isEmpty() || expected.equals(loidPassword) ? "SUCCESS" : "FAIL_AUTH_PASSWORD_ERROR";
    }

    private String pondbg(String cmd, String a) {
        switch (cmd) {
            case "showsn":
                return "SnPrefix:" + snPrefix + "\r\nSn:" + sn + "\r\nSnPassword:" + snPassword;
            case "setsnprefix":
                if (a.matches("[A-Za-z0-9]{4}")) {
                    snPrefix = a.toUpperCase(Locale.ROOT);
                    return ok(true, "");
                }
                return ok(false, "sn prefix must be 4 characters");
            case "setsn":
                if (a.matches("[0-9A-Fa-f]{8}")) {
                    sn = a.toUpperCase(Locale.ROOT);
                    return ok(true, "");
                }
                return ok(false, "sn must be 8 hex digits");
            case "setsnpwd":
                snPassword = a;
                return ok(a.length() <= 10, "password too long");
            case "showloid":
                return "LOID:" + loid + "\r\nPassword:" + loidPassword;
            case "setloid":
                loid = a;
                return ok(!a.isEmpty(), "empty loid");
            case "setloidpwd":
                loidPassword = a;
                return ok(true, "");
            case "showauthstate":
                return "AuthState:" + authState();
            case "showmac":
                return "MAC:" + mac;
            case "setmac":
                if (a.matches("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}")) {
                    mac = a.toUpperCase(Locale.ROOT).replace('-', ':');
                    return ok(true, "");
                }
                return ok(false, "bad mac");
            case "showpontype":
                return "PonType:" + ponType;
            case "setpontype":
                if (a.equals("GPON") || a.equals("EPON")) {
                    ponType = a;
                    return ok(true, "");
                }
                return ok(false, "bad pon type");
            case "showlinkstate":
                return "LinkSta:" + (light() ? 1 : 0);
            case "showoptical":
                return light() ? String.format(Locale.ROOT, "RxPower:%.2f\r\nTxPower:%.2f", txPowerDbm - fiberLossDb, txPowerDbm)
                        : String.format(Locale.ROOT, "RxPower:-40.00\r\nTxPower:%.2f", txPowerDbm);
            case "showtransceiver":
                return String.format(Locale.ROOT, "Bias:%.1f\r\nVoltage:%.2f\r\nTemperature:%.1f",
                        light() ? 12.0 + txPowerDbm : 0.0, 3.30, temperature);
            case "showeponauth":
                return "LLID:" + (registered() ? "1" : "0") + "\r\nRegStatus:" + (registered() ? "REG_OPERATION" : "REG_STANDBY");
            case "showgponauth":
                return "PonId:" + (registered() ? "1" : "0") + "\r\nRegStatus:" + (registered() ? "REG_OPERATION" : light() ? "REG_SN" : "REG_INIT");
            case "showmacstat":
            case "showgemstat":
                return "TxPackets:" + txPackets + "\r\nRxPackets:" + rxPackets + "\r\nTxBytes:" + txBytes
                        + "\r\nRxBytes:" + rxBytes + "\r\nRxErrors:" + (fiberLossDb > 27 ? rxPackets / 10 : 0);
            default:
                return "fail: unknown command " + cmd;
        }
    }

    boolean registered() {
        return "SUCCESS".equals(authState());
    }

    private String lancdbg(String cmd, String a) {
        switch (cmd) {
            case "showlanmode":
                return "LanMode:" + lanMode;
            case "setlanmode":
                if (a.equals("INTERNET") || a.equals("IPTV") || a.equals("NONE")) {
                    lanMode = a;
                    return ok(true, "");
                }
                return ok(false, "bad lan mode");
            case "showlanstate":
                return "LAN1:" + (lanMode.equals("NONE") ? "down" : "up") + "\r\nLAN2:down";
            default:
                return "fail: unknown command " + cmd;
        }
    }

    boolean hasWan(String service) {
        for (Map<String, String> w : wans.values()) {
            if (service.equals(w.get("ServiceModel"))) {
                return true;
            }
        }
        return false;
    }

    private String wancdbg(String cmd, String[] t) {
        switch (cmd) {
            case "showwanindex":
                return "WanIndex:" + String.join(",", wans.keySet());
            case "showwan": {
                Map<String, String> w = wans.get(arg(t, 4));
                if (w == null) {
                    return "fail: no such wan";
                }
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : w.entrySet()) {
                    sb.append(sb.length() > 0 ? "\r\n" : "").append(e.getKey()).append(':').append(e.getValue());
                }
                return sb.toString();
            }
            case "showwanstate": {
                Map<String, String> w = wans.get(arg(t, 4));
                return w == null ? "fail: no such wan" : "State:" + w.get("State");
            }
            case "setwanenable": {
                Map<String, String> w = wans.get(arg(t, 4));
                if (w == null) {
                    return ok(false, "no such wan");
                }
                w.put("State", "1".equals(arg(t, 5)) && light() ? "Connected" : "Disconnected");
                return ok(true, "");
            }
            case "delwan": {
                String name = arg(t, 4);
                for (Map.Entry<String, Map<String, String>> e : wans.entrySet()) {
                    if (e.getValue().get("Name").equals(name)) {
                        wans.remove(e.getKey());
                        return ok(true, "");
                    }
                }
                return ok(false, "no such wan");
            }
            case "addtestwanstatic":
            case "addtestwandhcp":
            case "addtestwanppp":
            case "addtestwanbr":
                return addWan(cmd.substring("addtestwan".length()), t);
            default:
                return "fail: unknown command " + cmd;
        }
    }

    /** addtestwan{static,dhcp,ppp,br} MODE [VID] [fields...] SERVICE; MODE 0 untag, 1 transparent, 2 tag. */
    String addWan(String kind, String[] t) {
        List<String> a = new ArrayList<>();
        for (int i = 4; i < t.length; i++) {
            a.add(t[i]);
        }
        if (a.size() < 2) {
            return ok(false, "usage");
        }
        String mode = a.remove(0);
        String vlanModel = mode.equals("0") ? "UNTAG" : mode.equals("1") ? "TRANSPARENT" : mode.equals("2") ? "TAG" : null;
        if (vlanModel == null) {
            return ok(false, "bad vlan mode");
        }
        String vid = "0";
        if (vlanModel.equals("TAG")) {
            vid = a.remove(0);
            int v;
            try {
                v = Integer.parseInt(vid);
            } catch (NumberFormatException e) {
                return ok(false, "bad vid");
            }
            if (v < 1 || v > 4094) {
                return ok(false, "bad vid");
            }
        }
        String service = a.remove(a.size() - 1);
        if (hasWan(service)) {
            return ok(false, "service exists");
        }
        Map<String, String> w = new LinkedHashMap<>();
        String index = String.valueOf(nextIndex());
        String netModel;
        switch (kind) {
            case "static":
                if (a.size() < 5) {
                    return ok(false, "usage");
                }
                netModel = "STATIC";
                break;
            case "dhcp":
                netModel = "DHCP";
                break;
            case "ppp":
                if (a.size() < 2) {
                    return ok(false, "usage");
                }
                netModel = "PPPOE";
                break;
            default:
                netModel = "BRIDGE";
                break;
        }
        w.put("Index", index);
        w.put("Name", index + "_" + service + "_" + (netModel.equals("BRIDGE") ? "B" : "R") + "_VID_" + vid);
        w.put("ServiceModel", service);
        w.put("NetModel", netModel);
        w.put("VlanModel", vlanModel);
        w.put("Vlan", vid);
        w.put("MulticastVlan", "-1");
        if (netModel.equals("STATIC")) {
            w.put("IP", a.get(0));
            w.put("Mask", a.get(1));
            w.put("Gateway", a.get(2));
            w.put("DNS1", a.get(3));
            w.put("DNS2", a.get(4));
        } else if (netModel.equals("PPPOE")) {
            w.put("User", a.get(0));
            w.put("Password", a.get(1));
        }
        w.put("State", light() && registered() ? "Connected" : "Disconnected");
        wans.put(index, w);
        return ok(true, "");
    }

    private int nextIndex() {
        // the TCAPI shell keeps index 1 for the TR-069 WAN
        int i = shell == Shell.TCAPI ? 2 : 1;
        while (wans.containsKey(String.valueOf(i))) {
            i++;
        }
        return i;
    }

    void factoryReset() {
        loid = "";
        loidPassword = "";
        snPassword = "";
        acsUrl = "";
        acsUser = "";
        acsPassword = "";
        connReqUser = "";
        connReqPassword = "";
        lanMode = "NONE";
        wans.clear();
        registeringLoid = null;
    }

    // ---- behind the box ----

    /** Makes the box stand-in relay power, telnet and command-line frames to this ONU. */
    public OnuStandIn attachTo(SuperModuleStandIn box) {
        final SuperModuleStandIn.Handler boxPower = box.handlers.get(0xA2);
        box.on(0xA2, (m, req) -> {
            byte[] p = SuperModuleStandIn.payload(req);
            powered = p.length > 1 && p[1] == 0x01;
            if (!powered && !simulating) {
                loggedIn = false;
            }
            return boxPower != null ? boxPower.answer(m, req) : SuperModuleStandIn.reply(0xA2, 0x00, powered ? 0x10 : 0x20);
        });
        box.on(0xEA, (m, req) -> {
            byte[] p = SuperModuleStandIn.payload(req);
            simulating = p.length > 1 && p[1] == 0x01;
            return SuperModuleStandIn.reply(0xEA, 0x00, simulating ? 0x10 : 0x20);
        });
        box.on(0xB9, (m, req) -> {
            byte[] p = SuperModuleStandIn.payload(req);
            if (p.length > 0 && p[0] == 0x01) {
                loggedIn = powered || simulating;
                return SuperModuleStandIn.reply(0xB9, loggedIn ? 0x10 : 0x00, 0x00);
            }
            loggedIn = false;
            return SuperModuleStandIn.reply(0xB9, 0x20, 0x00);
        });
        box.on(0xC9, (m, req) -> {
            if (!loggedIn || mute) {
                return null;
            }
            String line = new String(SuperModuleStandIn.payload(req), StandardCharsets.UTF_8);
            return SuperModuleStandIn.reply(0xC9, handle(line).getBytes(StandardCharsets.UTF_8));
        });
        return this;
    }
}
