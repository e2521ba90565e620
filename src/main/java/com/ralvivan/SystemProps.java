/*
 * Reads Android system properties through SystemProperties.get and writes them by running setprop
 * via ShellExecutor, after checking key and value length. getProps instead parses the output of
 * getprop into a map. The static net and dhcp holders group typed getters and setters, each bound
 * to one fixed property key, and all of them go through getSysProp and setSysProp.
 */
package com.ralvivan;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemProps {


    /**
     * Created once with the class and shared by all callers; they hold no state beyond their
     * nested holders.
     */
    public static final NetProps net = new NetProps();
    public static final DhcpProps dhcp = new DhcpProps();


    /**
     * Returns a snapshot of the system properties (<i>not a live object</i>).
     * <p>
     * 通过 getprop 指令获取当前系统属性
     */
    public static Map<String, String> getProps() {
        final Map<String, String> props = new HashMap<>();

        // A null result from ShellExecutor yields an empty map.
        final List<String> propLines = ShellExecutor.execute("getprop");
        if (propLines != null) {
            for (String line : propLines) {
                if (!TextUtils.isEmpty(line)) {
                    // Only the first two parts are kept: a line a:b:c maps key a to value b, and a
                    // line with no colon is skipped.
                    String[] split = line.split(":");
                    if (split.length > 1) props.put(split[0], split[1]);
                }
            }
        }
        return props;
    }


    /**
     * Attempt to get the value of a system property.
     * <p>
     * 读取系统属性
     */
    public static String getSysProp(final String property) {
        if (property == null) throw new IllegalArgumentException();

        return SystemProperties.get(property);
    }

    /**
     * <h3>Attempt to set the value of a system property</h3>
     * <p>
     * i.e. setprop xxx.xxx.xxx value
     *
     * <p class=elements0>
     * <table border=1 cellspacing=0 cellpadding=4>
     * <tr><td>The key's length is up to but not include 32</td></tr>
     * <tr><td>The value's length is up to but not include 92</td></tr>
     * <tr><td>A blank value is set as an empty string</td></tr>
     * </table>
     */
    public static void setSysProp(String property, String value) {
        if (property == null || value == null) throw new IllegalArgumentException();

        // Lengths count Java chars: a 31-char key passes, while a 32-char key throws before any
        // shell command runs.
        if (property.length() >= 32)
            throw new IllegalArgumentException("setSysProp 键最长可设置31个字符，当前" + property + "长度为" + property.length());
        if (value.length() >= 92)
            throw new IllegalArgumentException("setSysProp 值最长可设置91个字符，当前" + value + "长度为" + value.length());

        // Trimming only decides blankness: a value of three spaces is set as empty, while a
        // non-blank value keeps its surrounding spaces.
        if (value.trim().isEmpty()) value = "";

        // Both arguments are single-quoted so spaces and shell characters reach setprop literally;
        // the command output is ignored, so a failed set is not reported to the caller.
        ShellExecutor.execute("setprop " + shellQuote(property) + " " + shellQuote(value));
    }

    private static String shellQuote(String s) {
        // Each ' becomes '\'' (close quote, escaped quote, reopen): it's is passed as 'it'\''s'.
        return "'" + s.replace("'", "'\\''") + "'";
    }


    /**
     * Groups keys under net.; the ppp0 and eth0 holders add keys under net.ppp0. and net.eth0.
     */
    public static final class NetProps {
        public final NetPpp0Props ppp0 = new NetPpp0Props();
        public final NetEth0Props eth0 = new NetEth0Props();

        /**
         * The deprecated pair reads and writes the global net.dns1 and net.dns2 keys rather than a
         * per-interface one.
         */
        @Deprecated
        public String getDns1() {
            return getSysProp("net.dns1");
        }

        @Deprecated
        public void setDns1(String ip) {
            setSysProp("net.dns1", ip);
        }

        public static final class NetPpp0Props {
            public String getDns1() {
                return getSysProp("net.ppp0.dns1");
            }

            public void setDns1(String ip) {
                setSysProp("net.ppp0.dns1", ip);
            }

            public String getDns2() {
                return getSysProp("net.ppp0.dns2");
            }

            public void setDns2(String ip) {
                setSysProp("net.ppp0.dns2", ip);
            }

            public String getLocalIp() {
                return getSysProp("net.ppp0.local-ip");
            }

            public void setLocalIp(String ip) {
                setSysProp("net.ppp0.local-ip", ip);
            }

            /**
             * net.ppp0.mask is only read here; this holder has no setter for it.
             */
            public String getNetmask() {
                return getSysProp("net.ppp0.mask");
            }

            public String getRemoteIp() {
                return getSysProp("net.ppp0.remote-ip");
            }

            public void setRemoteIp(String ip) {
                setSysProp("net.ppp0.remote-ip", ip);
            }


        }

        public static final class NetEth0Props {

            public String getDns1() {
                return getSysProp("net.eth0.dns1");
            }

            public void setDns1(String ip) {
                setSysProp("net.eth0.dns1", ip);
            }

            public String getDns2() {
                return getSysProp("net.eth0.dns2");
            }

            public void setDns2(String ip) {
                setSysProp("net.eth0.dns2", ip);
            }


        }


        @Deprecated
        public String getDns2() {
            return getSysProp("net.dns2");
        }

        @Deprecated
        public void setDns2(String ip) {
            setSysProp("net.dns2", ip);
        }
    }

    /**
     * Groups the dhcp.eth0. keys for the eth0 interface.
     */
    public static final class DhcpProps {
        public DhcpEth0Props eth0 = new DhcpEth0Props();

        public static final class DhcpEth0Props {
            public String getDns1() {
                return getSysProp("dhcp.eth0.dns1");
            }

            public void setDns1(String ip) {
                setSysProp("dhcp.eth0.dns1", ip);
            }

            public String getDns2() {
                return getSysProp("dhcp.eth0.dns2");
            }

            public void setDns2(String ip) {
                setSysProp("dhcp.eth0.dns2", ip);
            }

            public String getGateway() {
                return getSysProp("dhcp.eth0.gateway");
            }

            public void setGateway(String ip) {
                setSysProp("dhcp.eth0.gateway", ip);
            }

            public String getIpAddress() {
                return getSysProp("dhcp.eth0.ipaddress");
            }

            public void setIpAddress(String ip) {
                setSysProp("dhcp.eth0.ipaddress", ip);
            }

            public String getMask() {
                return getSysProp("dhcp.eth0.mask");
            }

            public void setMask(String mask) {
                setSysProp("dhcp.eth0.mask", mask);
            }


        }
    }
}
