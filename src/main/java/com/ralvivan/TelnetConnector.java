/*
 * Logs in to a device over telnet and runs commands, returning the text received up to the shell
 * prompt. login reads the banner up to the login prompt and picks a device type and prompt from
 * chip names in it. It then sends username and password and waits for that prompt, storing it in
 * loginPrompt. sendCommand writes one line and reads until loginPrompt, so it works only after a
 * login that found a known chip. Both calls share one 1024-byte read buffer and the streams opened
 * in login, so calls must not overlap.
 */
package com.ralvivan;

import android.util.Log;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * TelnetClient封装工具类
 */
public class TelnetConnector {
    public static final String TAG = "CONNECTOR";
    public static final String PROMPT_DOLLAR = "$";
    public static final String PROMPT_ARROW = ">";
    // 超时时间
    public static final int TIMEOUT_MS = 5 * 1000;

    // Telnet 登录端口
    public static final int DEFAULT_PORT = 23;

    public TelnetClient telnetClient;
    public final int bufferSize = 1024;
    public InputStream inputStream;
    public PrintStream outputStream;
    public byte[] readBuffer;

    public String host;
    public String port;
    public String username;
    public String password;
    public String deviceType = null;

    /**
     * Static, so it holds the value from whichever connector last matched a banner and stays null
     * until one does; each login copies it into loginPrompt.
     */
    public static String prompt;

    /**
     * The prompt this connector waits for, taken from {@link #prompt} when it logs in.
     */
    public String loginPrompt;

    /**
     * 构造函数
     *
     * @param host     主机地址
     * @param port     端口号
     * @param username 登录用户名
     * @param password 登录密码
     */
    public TelnetConnector(String host, String port, String username, String password) {
        telnetClient = new TelnetClient();
        readBuffer = new byte[bufferSize];

        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }
    /**
     * Same as the four-argument constructor with port 23.
     */
    public TelnetConnector( String host, String username, String password) {
        telnetClient = new TelnetClient();
        readBuffer = new byte[bufferSize];

        this.host = host;
        this.port = String.valueOf(DEFAULT_PORT);
        this.username = username;
        this.password = password;
    }


    /**
     * Checks run in order and the first match wins, which matters because "BCM963381" contains
     * "BCM96338": checked first, it gives Broadcom_VD and ">" rather than Broadcom. No match
     * leaves deviceType and prompt unchanged.
     */
    private String detectDeviceType(String result) {
        if (result.contains("BCM963268") || result.contains("BCM963381")) {
            deviceType = "Broadcom_VD";
            prompt = ">";
        } else if (result.contains("BCM963136")) {
            deviceType = "Broadcom_VD_35B";
            prompt = ">";
        } else if (result.contains("BCM963138")) {
            deviceType = "Broadcom_VD_Gfast";
            prompt = ">";
        } else if (result.contains("Conexant")) {
            deviceType = "Conexant";
            prompt = "$";
        } else if (result.contains("BCM96338")) {
            deviceType = "Broadcom";
            prompt = ">";
        }
        return deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * 登录Telnet
     *
     * @return true：登录成功，false：登录失败
     */
    public boolean login() {
        telnetClient.setConnectTimeout(TIMEOUT_MS);
        // The default timeout becomes the socket read timeout on connect, so a read that waits
        // over 5 s throws and readUntil returns null.
        telnetClient.setDefaultTimeout(TIMEOUT_MS);

        try {
            telnetClient.connect(host, Integer.parseInt(port));
            inputStream = telnetClient.getInputStream();
            outputStream = new PrintStream(telnetClient.getOutputStream());

            //Read check dev type
            String type=readUntil("ogin:") ;
            // With no known chip in the banner and no earlier match, loginPrompt is null;
            // readUntil(null) then throws from contains and login returns false.
            detectDeviceType(type);
            loginPrompt = prompt;

            //反馈 用户名
            writeLine(username);

            //读取反馈密码提示
            readUntil("assword:");

            //反馈 密码
            writeLine(password);

            //读取登录后返回的信息; no prompt means the login was refused
            if (readUntil(loginPrompt) == null) {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 关闭Telnet连接
     */
    public void disconnect() {
        try {
            telnetClient.disconnect();
            XdslLog.logDebug(TAG,"Disconnect---finish");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断Telnet连接是否处于可用状态
     * @return 是否可用
     */
    public boolean isAvailable() {
        return telnetClient.isAvailable();
    }

    /**
     * 判断Telnet连接是否处于连接状态
     * @return 是否已连接
     */
    public boolean isConnected() {
        return telnetClient.isConnected();
    }

    /**
     * 发送Telnet命令
     *
     * @param command 待发送的命令
     * @return 返回的Telnet命令回显
     */
    public String sendCommand(String command) {
        String result = null;
        try {
            writeLine(command);
            // Before login the streams are null: writeLine swallows the failure and readUntil
            // returns null.
            result = readUntil(loginPrompt);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * Appends chunks until the text so far contains pattern and returns all of it, including the
     * pattern and anything after it in the last chunk. Returns null on end of stream, a
     * zero-length read or any read error such as the timeout. Each chunk is decoded on its own
     * with the default charset.
     */
    private String readUntil(String pattern) {
        StringBuffer result = new StringBuffer();
        do {
            int ret_read = 0;
            try {
                ret_read = inputStream.read(readBuffer);
                if (ret_read <= 0) {
                    return null;
                }
                String data = new String(Arrays.copyOf(readBuffer, ret_read));
                result.append(data);
                Log.i(TAG, "readUntil: " +data );
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } while (result.toString().contains(pattern) == false);
        return result.toString();
    }

    /**
     * PrintStream does not throw on write failures, so a failed write shows only when the
     * following read fails.
     */
    private void writeLine(String message) {
        try {
            outputStream.println(message);
            outputStream.flush();
            // the login password is masked in the log
            XdslLog.logDebug(TAG, "Write:" + (password != null && password.equals(message) ? "******" : message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
