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

    public static File file(String path) {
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
