package com.ralvivan.standin;

import android.os.Parcel;
import android.os.SystemProperties;

import com.ralvivan.DeviceController;
import com.ralvivan.FileUtil;
import com.ralvivan.LpcProtocol;
import com.ralvivan.NetworkConfigManager;
import com.ralvivan.ProtocolClient;
import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the handset's network daemon (no such service on this machine). It serves the
 * OperateBean commands on the daemon's local socket service (ProtocolClient.address, LPC path
 * ProtocolClient.path) through the project's own server half: LpcProtocol.SessionImpl over
 * ServiceProtocol.ServerConnection and LocalSocketHelper.LocalServer.
 * <p>
 * It keeps the card's power, its address (from a DHCP lease or set by ifconfig) and the PPPoE
 * session, and shows them where the device does: eth0 under FileUtil.root's /sys/class/net while
 * the card is powered, the net.ppp0.* properties for the session. Leases come from lanPrefix (the
 * gateway is .1), PPP addresses from wanPrefix. A dial succeeds only with an account in accounts
 * and a powered card; its code is pppd's exit code (NetworkConfigManager.ExitCode). A good dial
 * leaves its account in /data/aimInfo under FileUtil.root ("user NAME password PWD").
 * <p>
 * shell(command) answers the device's shell lines on eth0 from the same state: busybox ifconfig
 * (show, or set address and netmask; -a NODE shows the byte counters in traffic of eth0 or ppp0
 * while it is up), busybox route (show, add the default gateway), ip route flush, setprop and cat
 * of a file under FileUtil.root; a pipeline runs its first command and passes the lines through
 * busybox grep 'TEXT', awk '{print $N}' and tr -d 'CHARS'. Any other command is not found.
 */
public class NetDaemonStandIn {
    public final Map<String, String> accounts = new HashMap<>();
    public final String lanPrefix;
    public final String wanPrefix;
    public String mac = "02:00:00:00:00:01";
    public boolean cardUp;
    public String ip, mask, gateway;
    public String leaseIp;
    public String pppUser;
    /** Bytes received and sent per node ("eth0", "ppp0"): {rx, tx}. */
    public final Map<String, long[]> traffic = new HashMap<>();
    private int nextHost = 100;
    private final LpcProtocol.SessionImpl session;

    private NetDaemonStandIn(String lanPrefix, String wanPrefix) {
        this.lanPrefix = lanPrefix;
        this.wanPrefix = wanPrefix;
        session = new LpcProtocol.SessionImpl(ProtocolClient.address, new LpcProtocol.ISessionClient.ClientListener() {
            @Override
            public void onOpened(int path) {
            }

            @Override
            public void onClosed(int path) {
            }

            @Override
            public byte[] handleRequest(int clientId, int path, byte[] payload) {
                if (path != ProtocolClient.path) {
                    throw new IllegalArgumentException("no such path " + path);
                }
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();
                try {
                    in.unmarshall(payload, 0, payload.length);
                    in.setDataPosition(0);
                    handle(OperateBean.CREATOR.createFromParcel(in)).writeToParcel(out, 0);
                    return out.marshall();
                } finally {
                    in.recycle();
                    out.recycle();
                }
            }
        });
    }

    /** Starts serving; lanPrefix/wanPrefix are the first three octets with the dot, e.g. "10.1.2.". */
    public static NetDaemonStandIn start(String lanPrefix, String wanPrefix) throws IOException {
        NetDaemonStandIn daemon = new NetDaemonStandIn(lanPrefix, wanPrefix);
        daemon.session.start();
        return daemon;
    }

    /** Stops serving; returns once the server's reader has closed the clients' sockets. */
    public void stop() throws InterruptedException {
        session.close();
        session.transport.server.readThread.join();
    }

    synchronized OperateResultBean handle(OperateBean op) {
        OperateResultBean result = new OperateResultBean();
        result.setType(op.getType());
        result.setOk(true);
        switch (op.getType()) {
            case enableEthernet:
                cardUp = true;
                FileUtil.file("/sys/class/net/eth0").mkdirs();
                break;
            case disableEthernet:
                setSession(null);
                configure(null, null, null);
                cardUp = false;
                FileUtil.file("/sys/class/net/eth0").delete();
                break;
            case startDHCP:
                if (!cardUp) {
                    result.setOk(false);
                    result.setMessage("eth0 is down");
                } else {
                    // The server gives the card the address it leased it before.
                    if (leaseIp == null) {
                        leaseIp = lanPrefix + nextHost++;
                    }
                    configure(leaseIp, "255.255.255.0", lanPrefix + "1");
                }
                break;
            case stopDHCP:
                if (ip != null && ip.equals(leaseIp)) {
                    configure(null, null, null);
                }
                break;
            case startPPPoE:
                int code = dial(op.getPppoeAccount()).ordinal();
                result.setOk(code == 0);
                result.setMsgCode(code);
                break;
            case stopPPPoE:
                setSession(null);
                break;
            case getPppoeState:
                result.setMsgCode(pppUser != null ? DeviceController.DialState.DialSuc.id : DeviceController.DialState.NoDial.id);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + op.getType());
        }
        return result;
    }

    private NetworkConfigManager.ExitCode dial(InnerPPPoEAccount account) {
        if (account == null || account.getUserName() == null) {
            return NetworkConfigManager.ExitCode.EXIT_OPTION_ERROR;
        }
        if (!cardUp) {
            return NetworkConfigManager.ExitCode.EXIT_CONNECT_FAILED;
        }
        String password = accounts.get(account.getUserName());
        if (password == null || !password.equals(account.getPassword())) {
            return NetworkConfigManager.ExitCode.EXIT_AUTH_TOPEER_FAILED;
        }
        FileUtil.file("/data").mkdirs();
        FileUtil.writeFile("user " + account.getUserName() + " password " + account.getPassword() + "\n", "/data/aimInfo");
        if (pppUser == null) {
            setSession(account.getUserName());
        }
        return NetworkConfigManager.ExitCode.EXIT_OK;
    }

    private void configure(String ip, String mask, String gateway) {
        this.ip = ip;
        this.mask = mask;
        this.gateway = gateway;
    }

    private void setSession(String user) {
        pppUser = user;
        String local = user == null ? "" : wanPrefix + nextHost++;
        SystemProperties.set("net.ppp0.local-ip", local);
        SystemProperties.set("net.ppp0.remote-ip", user == null ? "" : wanPrefix + "1");
        SystemProperties.set("net.ppp0.mask", user == null ? "" : "255.255.255.255");
        SystemProperties.set("net.ppp0.dns1", user == null ? "" : wanPrefix + "2");
        SystemProperties.set("net.ppp0.dns2", user == null ? "" : wanPrefix + "3");
    }

    public synchronized List<String> shell(String command) {
        if (command.contains("|")) {
            String[] stages = command.split("\\|");
            List<String> lines = shell(stages[0]);
            for (int i = 1; i < stages.length; i++) {
                lines = filter(stages[i].trim(), lines);
            }
            return lines;
        }
        List<String> out = new ArrayList<>();
        List<String> w = Arrays.asList(command.trim().split("\\s+"));
        if (w.size() == 4 && w.get(0).equals("busybox") && w.get(1).equals("ifconfig") && w.get(2).equals("-a")) {
            String node = w.get(3);
            boolean up = node.equals("eth0") ? cardUp : node.equals("ppp0") && pppUser != null;
            if (!up) {
                out.add("ifconfig: " + node + ": error fetching interface information: Device not found");
            } else {
                long[] bytes = traffic.getOrDefault(node, new long[2]);
                out.add(node + "      Link encap:" + (node.equals("eth0") ? "Ethernet  HWaddr " + mac : "Point-to-Point Protocol"));
                out.add(String.format(Locale.ROOT, "          RX bytes:%d (%.1f KiB)  TX bytes:%d (%.1f KiB)",
                        bytes[0], bytes[0] / 1024.0, bytes[1], bytes[1] / 1024.0));
            }
        } else if (w.size() >= 3 && w.get(0).equals("busybox") && w.get(1).equals("ifconfig") && w.get(2).equals("eth0")) {
            if (!cardUp) {
                out.add("ifconfig: eth0: error fetching interface information: Device not found");
            } else if (w.size() == 3) {
                out.add("eth0      Link encap:Ethernet  HWaddr " + mac);
                if (ip != null) {
                    out.add("          inet addr:" + ip + "  Mask:" + mask);
                }
                out.add("          UP BROADCAST RUNNING MULTICAST  MTU:1500  Metric:1");
            } else if (w.size() == 6 && w.get(4).equals("netmask")) {
                configure(w.get(3), w.get(5), gateway);
            }
        } else if (w.size() >= 2 && w.get(0).equals("busybox") && w.get(1).equals("route")) {
            if (w.size() == 2) {
                out.add("Kernel IP routing table");
                out.add("Destination     Gateway         Genmask         Flags Metric Ref    Use Iface");
                if (gateway != null) {
                    out.add("default         " + gateway + "    0.0.0.0         UG    0      0        0 eth0");
                }
            } else if (w.size() == 8 && w.get(2).equals("add") && w.get(4).equals("gw") && w.get(7).equals("eth0")) {
                if (cardUp) {
                    gateway = w.get(5);
                } else {
                    out.add("route: SIOCADDRT: Network is unreachable");
                }
            }
        } else if (command.trim().equals("ip route flush dev eth0")) {
            gateway = null;
        } else if (w.size() == 3 && w.get(0).equals("setprop")) {
            SystemProperties.set(unquote(w.get(1)), unquote(w.get(2)));
        } else if (w.size() == 2 && w.get(0).equals("cat")) {
            if (FileUtil.file(w.get(1)).isFile()) {
                out.addAll(Arrays.asList(FileUtil.readLines(w.get(1))));
            } else {
                out.add("cat: " + w.get(1) + ": No such file or directory");
            }
        } else {
            out.add("sh: 1: " + w.get(0) + ": not found");
        }
        return out;
    }

    /** One pipeline stage over the lines before it: busybox grep, awk '{print $N}' or tr -d. */
    private static List<String> filter(String stage, List<String> lines) {
        String[] w = stage.split("\\s+", 3);
        if (w.length < 3 || !w[0].equals("busybox")) {
            return Arrays.asList("sh: 1: " + w[0] + ": not found");
        }
        String arg = unquote(w[2].replaceFirst("^-d ", ""));
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            if (w[1].equals("grep") && line.contains(arg)) {
                out.add(line);
            } else if (w[1].equals("awk") && arg.matches("\\{print \\$[1-9]\\d*}")) {
                String[] fields = line.trim().split("\\s+");
                int n = Integer.parseInt(arg.replaceAll("\\D", ""));
                out.add(n <= fields.length ? fields[n - 1] : "");
            } else if (w[1].equals("tr")) {
                out.add(line.replaceAll("[" + Pattern.quote(arg) + "]", ""));
            }
        }
        return out;
    }

    private static String unquote(String word) {
        return word.startsWith("'") && word.endsWith("'") && word.length() >= 2 ? word.substring(1, word.length() - 1) : word;
    }
}
