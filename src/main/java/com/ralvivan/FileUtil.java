package com.ralvivan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes device nodes (sysfs GPIO, /proc files) and runs busybox ping.
 */
public class FileUtil {
    /**
     * Directory prepended to every absolute path: "" on the device, a folder of this machine in
     * tests.
     */
    public static String root = "";

    /**
     * Command that ping runs, followed by "-c times address".
     */
    public static String pingCommand = "busybox ping";

    /**
     * The node under root; a path that already lies under root is taken as it is.
     */
    public static File file(String path) {
        if (!root.isEmpty() && path.startsWith(root)) {
            return new File(path);
        }
        return new File(root + path);
    }

    /**
     * Whole content of the node, trimmed; "" when it cannot be read.
     */
    public static String readFile(String path) {
        try (FileInputStream in = new FileInputStream(file(path))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            LogUtil.error("FileUtil", "read " + path + ": " + e.getMessage());
            return "";
        }
    }

    /**
     * First file in the directory whose name matches the regex, or null.
     */
    public static File findFile(String dir, String regex) {
        File[] files = file(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().matches(regex)) {
                    return f;
                }
            }
        }
        return null;
    }

    public static String[] readLines(String path) {
        final String content = readFile(path);
        return content.isEmpty() ? new String[0] : content.split("\r?\n");
    }

    /**
     * Creates the file, and its missing parent directories, when it does not exist.
     */
    public static void ensureFile(File file) throws IOException {
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    public static boolean writeFile(String content, String path) {
        try (FileOutputStream out = new FileOutputStream(file(path))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtil.error("FileUtil", "write " + path + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Lines of the kernel routing table as busybox route prints it (destination "default").
     */
    public static List<String> readRouteLines() {
        return ShellExecutor.execute("busybox route");
    }

    /**
     * DNS server kept per interface in the net.IFACE.dns1 property.
     */
    public static final RouteStore routeStore = new RouteStore();

    public static final class RouteStore {
        public void clear(String iface) {
            SystemProps.setSysProp("net." + iface + ".dns1", "");
        }

        public boolean add(String dnsServer, String iface) {
            SystemProps.setSysProp("net." + iface + ".dns1", dnsServer);
            return dnsServer.equals(SystemProps.getSysProp("net." + iface + ".dns1"));
        }
    }

    /**
     * Shell commands on eth0.
     */
    public static class NetCommands {
        public static List<String> ifconfigLines() {
            return ShellExecutor.execute("busybox ifconfig eth0");
        }

        /**
         * Route lines whose destination is networkAddr (and whose genmask is netmask, when given).
         */
        public static List<String> validateRoute(String networkAddr, String netmask) {
            final List<String> found = new java.util.ArrayList<>();
            for (String line : readRouteLines()) {
                final String[] values = line.trim().split("\\s+");
                if (values.length == 8 && values[0].equals(networkAddr) && (netmask == null || values[2].equals(netmask))) {
                    found.add(line);
                }
            }
            return found;
        }

        public static class Restarter {
            public static void reset() {
                CardHelper.resetCard();
            }

            public static void clearRoutes() {
                ShellExecutor.execute("ip route flush dev eth0");
            }
        }
    }

    /**
     * True when at least one of the echo requests is answered.
     */
    public static boolean ping(String ipAddress, int pingTimes) {
        final List<String> lines = ShellExecutor.execute(pingCommand + " -c " + pingTimes + " " + ipAddress);
        final Pattern received = Pattern.compile("(\\d+) (packets )?received");
        for (String line : lines) {
            final Matcher m = received.matcher(line);
            if (m.find()) {
                return Integer.parseInt(m.group(1)) > 0;
            }
        }
        return false;
    }
}
