/*
 * Answers tcapi, sys and prolinecmd command lines, split into words, against an OnuStandIn and a
 * store of extra attributes seeded with defaults when the shell is built. Reads merge the stored
 * "Node.Attr" entries with values worked out from the ONU's fields at call time. Writes go to ONU
 * fields for a fixed set of keys and otherwise accept only keys already in the store. The WAN,
 * WLAN and device commands read and change the ONU's maps and lists directly, and multi-line
 * replies are joined with "\r\n".
 */
package com.ralvivan.standin;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the tcapi/prolinecmd/sys shell of an OnuStandIn whose shell is TCAPI (the ONU the
 * design B devices drive). It answers from the ONU's state: "tcapi set Node Attr Value" stores,
 * "tcapi get Node Attr" prints the value, "tcapi show Node" prints Attr=Value lines, "tcapi
 * commit Node"/"tcapi save" apply; the attributes that are ONU state (PON type, LOID, SN, ACS
 * account, optical readings, registration) are read from and written to the OnuStandIn's fields.
 * "prolinecmd ..." runs the WAN, WLAN, serial, partition and maintenance commands; "sys mac" reads
 * or sets the base MAC. Set commands print "success" or "fail: why".
 */
public final class OnuTcapiShell {
    private final OnuStandIn onu;
    /** tcapi attributes that are no other state, keyed "Node.Attr". */
    public final Map<String, String> store = new LinkedHashMap<>();

    OnuTcapiShell(OnuStandIn onu) {
        this.onu = onu;
        String[][] defaults = {
                {"Lan_Dhcp.Enable", "1"}, {"WLan_Common.APOn", "1"}, {"WLan_Common.WPSEnable", "0"},
                {"WLan_Common.WPSMode", "0"}, {"GPON_ONU.Password", ""},
                {"VoIPBasic_Common.Enable", "1"}, {"VoIPBasic_Common.SIPProtocol", "SIP"},
                {"VoIPBasic_Common.RegistrarServer", ""}, {"VoIPBasic_Common.RegistrarServerPort", "5060"},
                {"VoIPBasic_Common.SIPProxyAddr", ""}, {"VoIPBasic_Common.SIPProxyPort", "5060"},
                {"VoIPBasic_Common.SIPOutboundProxyAddr", ""}, {"VoIPBasic_Common.SIPOutboundProxyPort", "5060"},
                {"VoIPBasic_Common.PrePrxServer", ""}, {"VoIPBasic_Entry0.Enable", "1"},
                {"VoIPBasic_Entry0.SIPAuthenticationName", ""}, {"VoIPBasic_Entry0.SIPPassword", ""},
                {"VoIPBasic_Entry0.SIPDisplayName", ""}, {"VoIPBasic_Entry0.SIPDisplayNumber", ""},
                {"VoIPAdvanced_Common.SIPDomain", ""}, {"VoIPH248_Common.DeviceID", ""},
                {"VoIPH248_Common.MediaGatewayPort", "2944"}, {"VoIPH248_Common.MediaGatewayControler", ""},
                {"VoIPH248_Common.MediaGatewayControlerPort", "2944"}, {"VoIPH248_Common.SBMediaGatewayControler", ""},
                {"VoIPH248_Common.SBMediaGatewayControlerPort", "2944"}, {"VoIPH248_Common.EphemeralTermIDNum", "0"},
                {"VoIPH248_Common.EphemeralTermIDUniform", "1"}, {"VoIPH248_Entry0.PhysicalTermID", "A0"}};
        for (String[] d : defaults) {
            store.put(d[0], d[1]);
        }
    }

    private static String ok(boolean ok, String why) {
        return ok ? "success" : "fail: " + why;
    }

    private static String arg(String[] t, int i) {
        return t.length > i ? t[i] : "";
    }

    /** The attributes of a node: stored ones, then those the ONU's state gives. */
    private Map<String, String> node(String name) {
        Map<String, String> n = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : store.entrySet()) {
            if (e.getKey().startsWith(name + ".")) {
                n.put(e.getKey().substring(name.length() + 1), e.getValue());
            }
        }
        switch (name) {
            case "DeviceInfo":
                n.put("ExtendVer", onu.modelName + "_" + onu.operator + "_" + onu.buildStamp);
                n.put("Operator", onu.operator);
                n.put("HardwareVer", onu.hardwareVersion);
                n.put("SoftwareVer", onu.softwareVersion);
                n.put("ModelName", onu.modelName);
                n.put("SerialNum", onu.tr069Serial);
                n.put("ManufacturerOUI", onu.oui);
                break;
            case "XPON":
                n.put("LinkSta", onu.light() ? "1" : "0");
                break;
            case "XPON_Common":
                n.put("xponMode", onu.ponType);
                break;
            case "Info_PonPhy":
                n.put("RxPower", String.format(Locale.ROOT, "%.2f", onu.light() ? onu.txPowerDbm - onu.fiberLossDb : -40.0));
                n.put("TxPower", String.format(Locale.ROOT, "%.2f", onu.txPowerDbm));
                break;
            case "Info_PonDdmi":
                n.put("Bias", String.format(Locale.ROOT, "%.1f", onu.light() ? 12.0 + onu.txPowerDbm : 0.0));
                n.put("Voltage", "3.30");
                n.put("Temperature", String.format(Locale.ROOT, "%.1f", onu.temperature));
                break;
            case "Info_PonWanStats":
                n.put("TxPackets", String.valueOf(onu.txPackets));
                n.put("RxPackets", String.valueOf(onu.rxPackets));
                n.put("TxBytes", String.valueOf(onu.txBytes));
                n.put("RxBytes", String.valueOf(onu.rxBytes));
                n.put("RxErrors", String.valueOf(onu.fiberLossDb > 27 ? onu.rxPackets / 10 : 0));
                break;
            case "GPON_ONU":
                n.put("AuthStatus", onu.registered() ? "1" : "0");
                n.put("PonId", onu.registered() ? "1" : "0");
                n.put("RegStatus", onu.registered() ? "REG_OPERATION" : onu.light() ? "REG_SN" : "REG_INIT");
                break;
            case "EPON_ONU":
                n.put("LLID", onu.registered() ? "1" : "0");
                break;
            case "XPON_LOIDAuth":
            case "GPON_LOIDAuth":
            case "EPON_LOIDAuth":
                n.put("LOID", onu.loid);
                n.put("Password", onu.loidPassword);
                n.put("AuthStatus", onu.authState());
                break;
            case "Cwmp_Entry":
                n.put("acsUrl", onu.acsUrl);
                n.put("acsUserName", onu.acsUser);
                n.put("acsPassword", onu.acsPassword);
                n.put("conReqUserName", onu.connReqUser);
                n.put("conReqPassword", onu.connReqPassword);
                n.put("Inform_Status", !onu.hasWan("TR069") ? "NO_REPORT_NO_REMOTE_WAN_CONN"
                        : onu.acsUrl.isEmpty() ? "NO_REPORT_INVALID_ACS_CONFIG" : "REPORTED_SUCCESS");
                n.put("ConnReq_Status", "NO_REMOTE_REQ");
                break;
            case "deviceAccount_Entry": {
                boolean managed = onu.hasWan("TR069") && !onu.acsUrl.isEmpty();
                String olt = onu.registerState();
                n.put("issueResult", managed && onu.registeringLoid != null ? "ITMS_ISSUED_SUCCESS" : "ITMS_NOT_ISSUE_CONFIG");
                n.put("oltStatus", "RegState=" + (olt.equals("REGISTER_OK") ? "REGISTER_OLT_OK" : olt));
                n.put("acsStatus", "RegState=" + (managed ? "REGISTER_CHANNEL_OK" : "REGISTER_CHANNEL_FAIL"));
                n.put("registerStatus", "RegState=" + olt);
                break;
            }
            case "InfoVoIP_Entry0":
                n.put("Status", !"1".equals(store.get("VoIPBasic_Common.Enable")) ? "disabled"
                        : onu.light() && !store.get("VoIPBasic_Common.RegistrarServer").isEmpty() ? "up" : "registering");
                break;
            default:
                break;
        }
        return n;
    }

    /** Writes one attribute; false when the value is refused. */
    private boolean set(String node, String attr, String v) {
        switch (node + "." + attr) {
            case "DeviceInfo.SerialNum":
                onu.tr069Serial = v;
                return !v.isEmpty();
            case "DeviceInfo.ManufacturerOUI":
                if (!v.matches("[0-9A-Fa-f]{6}")) {
                    return false;
                }
                onu.oui = v.toUpperCase(Locale.ROOT);
                return true;
            case "XPON_LOIDAuth.LOID":
                onu.loid = v;
                return !v.isEmpty();
            case "XPON_LOIDAuth.Password":
                onu.loidPassword = v;
                return true;
            case "Cwmp_Entry.acsUrl":
                onu.acsUrl = v;
                return true;
            case "Cwmp_Entry.acsUserName":
                onu.acsUser = v;
                return true;
            case "Cwmp_Entry.acsPassword":
                onu.acsPassword = v;
                return true;
            case "Cwmp_Entry.conReqUserName":
                onu.connReqUser = v;
                return true;
            case "Cwmp_Entry.conReqPassword":
                onu.connReqPassword = v;
                return true;
            default:
                if (!store.containsKey(node + "." + attr)) {
                    return false;
                }
                store.put(node + "." + attr, v);
                return true;
        }
    }

    String tcapi(String[] t) {
        String node = arg(t, 2);
        switch (arg(t, 1)) {
            case "set": {
                // the value is the rest of the line, empty when unset
                StringBuilder v = new StringBuilder();
                for (int i = 4; i < t.length; i++) {
                    v.append(v.length() > 0 ? " " : "").append(t[i]);
                }
                return ok(set(node, arg(t, 3), v.toString()), "no attribute " + arg(t, 3));
            }
            case "get": {
                String v = node(node).get(arg(t, 3));
                return v == null ? "no attribute" : v;
            }
            case "show": {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : node(node).entrySet()) {
                    sb.append(sb.length() > 0 ? "\r\n" : "").append(e.getKey()).append('=').append(e.getValue());
                }
                return sb.toString();
            }
            case "commit":
                return ok(!node.isEmpty(), "no node");
            case "save":
                onu.saves++;
                return ok(true, "");
            default:
                return "usage: tcapi set|get|show|commit|save";
        }
    }

    String sys(String[] t) {
        if (!arg(t, 1).equals("mac")) {
            return "usage: sys mac [MAC -n]";
        }
        String a = arg(t, 2);
        if (a.isEmpty()) {
            return onu.mac;
        }
        if (!a.matches("[0-9A-Fa-f]{12}")) {
            return ok(false, "bad mac");
        }
        onu.mac = a.toUpperCase(Locale.ROOT).replaceAll("(..)(?!$)", "$1:");
        return ok(true, "");
    }

    String prolinecmd(String[] t) {
        String a = arg(t, 2);
        switch (arg(t, 1)) {
            case "xponsn":
                if (a.equals("show")) {
                    return onu.snPrefix + onu.sn;
                }
                if (a.equals("set") && arg(t, 3).matches("[A-Za-z0-9]{4}[0-9A-Fa-f]{8}")) {
                    onu.snPrefix = arg(t, 3).substring(0, 4).toUpperCase(Locale.ROOT);
                    onu.sn = arg(t, 3).substring(4).toUpperCase(Locale.ROOT);
                    return ok(true, "");
                }
                return ok(false, "sn must be 4 characters and 8 hex digits");
            case "xponpwd":
                if (a.equals("show")) {
                    return onu.snPassword;
                }
                onu.snPassword = arg(t, 3);
                return ok(onu.snPassword.length() <= 10, "password too long");
            case "partition":
                if (a.equals("active") && (arg(t, 3).equals("GPON") || arg(t, 3).equals("EPON"))) {
                    onu.ponType = arg(t, 3);
                    onu.wanType = arg(t, 3);
                    return ok(true, "");
                }
                return ok(false, "bad pon type");
            case "ponstats":
                return tcapi(new String[]{"tcapi", "show", "Info_PonWanStats"});
            case "gemport":
            case "tcont":
            case "llid":
                return onu.registered() ? "1" : "0";
            case "sfpmode":
                return onu.sfpMode;
            case "heartbeat":
                return ok(true, "");
            case "reboot":
                onu.reboots++;
                return ok(true, "");
            case "restore":
                onu.factoryReset();
                return ok(true, "");
            case "clear":
                onu.wans.clear();
                onu.loid = "";
                onu.loidPassword = "";
                return ok(true, "");
            case "acsregister":
                onu.registeringLoid = onu.loid;
                return ok(!onu.loid.isEmpty(), "empty loid");
            case "maplan":
                onu.mapLan = a.equals("on") ? "LAN1" : "";
                return ok(a.equals("on") || a.equals("off"), "usage: maplan on|off");
            case "tftpupdate":
                onu.firmwareImage = a;
                return ok(!a.isEmpty(), "no server");
            case "addtestwanstatic":
            case "addtestwandhcp":
            case "addtestwanppp":
            case "addtestwanbr": {
                // the sendcmd lines without "sendcmd 71 wancdbg"
                String[] s = new String[t.length + 2];
                s[0] = "sendcmd";
                s[1] = "71";
                s[2] = "wancdbg";
                System.arraycopy(t, 1, s, 3, t.length - 1);
                return onu.addWan(t[1].substring("addtestwan".length()), s);
            }
            case "wanactive": {
                Map<String, String> w = onu.wans.get(arg(t, 3));
                if (w == null) {
                    return ok(false, "no such wan");
                }
                for (Map<String, String> o : onu.wans.values()) {
                    o.put("Bind", o == w ? "1" : "0");
                }
                return ok(true, "");
            }
            case "wan":
                return wan(a, t);
            case "wlan":
                return wlan(a, t);
            case "tndevices": {
                StringBuilder sb = new StringBuilder();
                for (Map<String, String> d : onu.tnDevices) {
                    sb.append(sb.length() > 0 ? "\r\n" : "").append(row(d));
                }
                return sb.toString();
            }
            default:
                return "fail: unknown command " + arg(t, 1);
        }
    }

    private static String row(Map<String, String> m) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            sb.append(sb.length() > 0 ? " " : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private Map<String, String> wanByName(String name) {
        for (Map<String, String> w : onu.wans.values()) {
            if (w.get("Name").equals(name)) {
                return w;
            }
        }
        return null;
    }

    private String wan(String cmd, String[] t) {
        switch (cmd) {
            case "show": {
                StringBuilder sb = new StringBuilder();
                for (Map<String, String> w : onu.wans.values()) {
                    Map<String, String> r = new LinkedHashMap<>();
                    r.put("ifindex", w.get("Index"));
                    r.put("name", w.get("Name"));
                    r.put("service", w.get("ServiceModel"));
                    r.put("net", w.get("NetModel"));
                    r.put("vlan", w.get("VlanModel"));
                    r.put("vid", w.get("Vlan"));
                    r.put("active", w.getOrDefault("Active", "1"));
                    r.put("bind", w.getOrDefault("Bind", "0"));
                    sb.append(sb.length() > 0 ? "\r\n" : "").append(row(r));
                }
                return sb.toString();
            }
            case "del":
                return ok(onu.wans.remove(arg(t, 4)) != null, "no such wan");
            case "enable":
            case "route": {
                Map<String, String> w = wanByName(arg(t, 3));
                if (w == null) {
                    return ok(false, "no such wan");
                }
                if (cmd.equals("enable")) {
                    w.put("State", "1".equals(arg(t, 4)) && onu.light() ? "Connected" : "Disconnected");
                } else {
                    w.put("Routing", arg(t, 4));
                }
                return ok(true, "");
            }
            case "set":
                return setWan(arg(t, 4), arg(t, 5), t);
            default:
                return "fail: unknown command wan " + cmd;
        }
    }

    /** wan set ifindex N pppoe USER PASSWORD | static IP MASK GW DNS1 [DNS2] | vlan MODEL VID | tr069 MODEL VID | active 0/1 */
    private String setWan(String index, String what, String[] t) {
        Map<String, String> w = onu.wans.get(index);
        if (w == null && what.equals("tr069")) {
            // the TR-069 WAN sits at index 1 and is made by its first setting
            w = new LinkedHashMap<>();
            w.put("Index", index);
            w.put("ServiceModel", "TR069");
            w.put("NetModel", "DHCP");
            w.put("MulticastVlan", "-1");
            w.put("State", onu.light() && onu.registered() ? "Connected" : "Disconnected");
            onu.wans.put(index, w);
        }
        if (w == null) {
            return ok(false, "no such wan");
        }
        switch (what) {
            case "pppoe":
                w.put("User", arg(t, 6));
                w.put("Password", arg(t, 7));
                return ok(!arg(t, 6).isEmpty(), "empty user");
            case "static":
                if (t.length < 10) {
                    return ok(false, "usage");
                }
                w.put("IP", t[6]);
                w.put("Mask", t[7]);
                w.put("Gateway", t[8]);
                w.put("DNS1", t[9]);
                w.put("DNS2", arg(t, 10));
                return ok(true, "");
            case "vlan":
            case "tr069": {
                String model = arg(t, 6);
                if (!model.equals("TAG") && !model.equals("UNTAG") && !model.equals("TRANSPARENT")) {
                    return ok(false, "bad vlan model");
                }
                String vid = model.equals("TAG") ? arg(t, 7) : "0";
                w.put("VlanModel", model);
                w.put("Vlan", vid);
                w.put("Name", index + "_" + w.get("ServiceModel") + "_" + (w.get("NetModel").equals("BRIDGE") ? "B" : "R") + "_VID_" + vid);
                return ok(true, "");
            }
            case "active":
                w.put("Active", arg(t, 6));
                return ok(arg(t, 6).equals("0") || arg(t, 6).equals("1"), "bad active flag");
            default:
                return ok(false, "usage");
        }
    }

    private String wlan(String cmd, String[] t) {
        Map<String, String> f = new LinkedHashMap<>();
        for (int i = 3; i < t.length; i++) {
            int e = t[i].indexOf('=');
            if (e > 0) {
                f.put(t[i].substring(0, e), t[i].substring(e + 1));
            }
        }
        switch (cmd) {
            case "show": {
                StringBuilder sb = new StringBuilder();
                for (Map<String, String> w : onu.wlans) {
                    sb.append(sb.length() > 0 ? "\r\n" : "").append(row(w));
                }
                return sb.toString();
            }
            case "add": {
                if (f.getOrDefault("ssid", "").isEmpty() || onu.wlans.size() >= 4) {
                    return ok(false, "no ssid or no free entry");
                }
                Map<String, String> w = new LinkedHashMap<>();
                w.put("index", String.valueOf(onu.wlans.size()));
                w.putAll(f);
                onu.wlans.add(w);
                return ok(true, "");
            }
            case "set":
                for (Map<String, String> w : onu.wlans) {
                    if (w.get("index").equals(f.get("index"))) {
                        w.putAll(f);
                        return ok(true, "");
                    }
                }
                return ok(false, "no such ssid");
            case "clients": {
                StringBuilder sb = new StringBuilder();
                if ("1".equals(store.get("WLan_Common.APOn"))) {
                    for (Map<String, String> d : onu.tnDevices) {
                        if ("1".equals(d.get("wireless"))) {
                            sb.append(sb.length() > 0 ? "\r\n" : "").append("mac=").append(d.get("mac")).append(" ip=")
                                    .append(d.get("ip")).append(" name=").append(d.get("model")).append(" rssi=-52");
                        }
                    }
                }
                return sb.toString();
            }
            default:
                return "fail: unknown command wlan " + cmd;
        }
    }
}
