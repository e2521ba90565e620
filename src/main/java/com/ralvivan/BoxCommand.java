/*
 * Defines the byte-level commands sent to a box and the checks run on its replies. Each constant
 * fixes a command ID, an expected status byte and default content, and its constructor fills that
 * constant's 8-byte header and 4-byte tail templates. buildPacket chooses the content and hands
 * the templates to buildFrame, which sets the frame length and checksum to form one frame.
 * isKnownCommand and isResponseOk read received frames by the same byte positions. The nested
 * classes hold JSON-named fields for messages and device details.
 */
package com.ralvivan;

import android.text.TextUtils;
import android.util.Log;

import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * Constants that share an ID, such as powerOn and powerOff on 0xA2, differ only in their status
 * byte and content. That status byte is what isResponseOk uses to tell their replies apart.
 */
public enum BoxCommand {
    powerOn((byte) 0xA2, (byte) 0x10, (byte) 0x01, (byte) 0x01),
    powerOff((byte) 0xA2, (byte) 0x20, (byte) 0x01, (byte) 0x02),
    powerOnSimulate((byte) 0xEA, (byte) 0x10, (byte) 0x01, (byte) 0x01),
    powerOffSimulate((byte) 0xEA, (byte) 0x20, (byte) 0x01, (byte) 0x02),
    telnetConnect((byte) 0xB9, (byte) 0x10, (byte) 0x01),
    telnetDisconnect((byte) 0xB9, (byte) 0x20, (byte) 0x02),
    cmd((byte) 0xC9, (byte) 0x00, (byte) 0x00),
    apOn((byte) 0xCC, (byte) 0x10, (byte) 0x01, (byte) 0x01),
    apOff((byte) 0xCC, (byte) 0x20, (byte) 0x01, (byte) 0x02),
    initDevice((byte) 0xC1, (byte) 0x00),
    deviceInfo((byte) 0xA9, (byte) 0x00),
    keepLive((byte) 0xAD, (byte) 0x00, (byte) 0x01, (byte) 0x00),
    update((byte) 0xBA, (byte) 0x10);

    public final byte cmdID;
    /**
     * Bytes 0 to 3 and byte 7 are set in the constructor, byte 4 stays zero, and bytes 5 and 6 are
     * written for each frame.
     */
    public final byte[] header = new byte[8];
    /**
     * Bytes 0 and 1 receive each frame's checksum; bytes 2 and 3 are fixed end markers.
     */
    public final byte[] tail = new byte[4];
    /**
     * Status expected in a reply: compared with byte 9 for IDs 0xA2, 0xCC and 0xEA, and with byte
     * 8 for 0xB9 and 0xBA; the other IDs ignore it.
     */
    public final byte ok;
    /**
     * Constants declared with only two arguments get an empty array here, not null, so their
     * frames carry no content and are 12 bytes long.
     */
    public final byte[] content;

    BoxCommand(byte cmd, byte isOK, byte... content) {
        cmdID = cmd;

        header[0] = (byte) 0xDD;
        header[1] = (byte) 0x02;
        header[2] = (byte) 0x01;
        header[3] = (byte) 0x03;
        // [5] [6] frame length
        header[7] = cmd;
        tail[2] = (byte) 0xEE;
        tail[3] = (byte) 0xFF;

        this.ok = isOK;
        this.content = content;
    }

    /**
     * The frame length counts the whole frame, header and tail included. For powerOn's two content
     * bytes it is 14, stored as byte 5 = 0 and byte 6 = 14; a 300-byte frame would give 1 and 44.
     * The checksum covers header and content but not the tail, and only the first two bytes of its
     * result are kept.
     */
    static byte[] buildFrame(byte[] header, byte[] content, byte[] tail) {
        // header (8) + tail (4) + content
        int pl2server = 12;
        if (content != null) {
            pl2server += content.length;
            header = ByteUtils.concat(header, content);
        }
        header[5] = (byte) (pl2server >> 8);
        header[6] = (byte) pl2server;
        byte[] checkSum = ByteUtils.checksum(header);
        // Copying keeps the constant's shared tail template free of per-frame checksum bytes.
        tail = Arrays.copyOf(tail, tail.length);
        tail[0] = checkSum[0];
        tail[1] = checkSum[1];
        return ByteUtils.concat(header, tail);
    }

    /**
     * With no arguments the constant's default content is sent. One argument replaces it with that
     * text plus CRLF in UTF-8, so "ls" gives 4 content bytes and a 16-byte frame. Two or more
     * arguments throw, with the arguments in the message.
     */
    public byte[] buildPacket(String... args) {
        byte[] content_;
        if (args == null || args.length == 0) {
            content_ = this.content;
        } else if (args.length == 1) {
            content_ = ByteUtils.toUtf8Bytes(args[0] + "\r\n");
        } else
            throw new InvalidParameterException(Arrays.toString(args));

        return buildFrame(header, content_, tail);
    }

    /**
     * A frame is judged by its byte 7 alone, and null frames or frames shorter than 8 bytes are
     * rejected. Of the enum's IDs, only initDevice's 0xC1 is missing from this list.
     */
    public static boolean isKnownCommand(byte[] packet) {
        return ((packet != null) && (packet.length >= 8) && (packet[7] == powerOn.cmdID || packet[7] == telnetConnect.cmdID || packet[7] == cmd.cmdID || packet[7] == powerOnSimulate.cmdID || packet[7] == deviceInfo.cmdID || packet[7] == apOn.cmdID || packet[7] == keepLive.cmdID || packet[7] == update.cmdID));
    }

    public boolean isResponseOk(byte[] response) {
        // A reply must be at least 13 bytes long and echo this command's ID at byte 7 before any
        // of its status bytes are read.
        if ((response == null) || (response.length < 13) || (response[7] != cmdID))
            return false;

        switch (cmdID) {
            case (byte) 0xA2:
            case (byte) 0xCC:
            case (byte) 0xEA:
                return response[9] == ok;
            case (byte) 0xAD:
                // keepLive succeeds only when byte 8 is exactly 1 and byte 9 is exactly 0.
                return response[8] == 1 && response[9] == 0;
            case (byte) 0xC9:
                // For cmd, any nonzero byte 8 counts as success.
                return response[8] != 0;
            case (byte) 0xB9:
            case (byte) 0xBA:
                return response[8] == ok;
            // IDs without a case, such as 0xC1 and 0xA9, always yield false.
            default:
                return false;
        }
    }



    /**
     * The sender value is fixed: the field is final and getSender returns the same literal.
     */
    public static class BoxMessage {
        @JsonName("sender")
        public final String sender = "onu";
        @JsonName("time")
        public String time;


        public BoxMessage() {

        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getSender() {
            return "onu";
        }
    }

    /**
     * Holds device details under JSON keys; toString leaves out both firmware fields.
     */
    public static class DeviceInfo2 {
        @JsonName("regionNo")
        public String regionNo;
        @JsonName("ver")
        public String version;
        @JsonName("mac")
        public String mac;
        @JsonName("apSsid")
        public String apSsid;

        @JsonName("apPassword")
        public String apPassword;

        @JsonName("apSecurityPolicy")
        public String apSecurityPolicy;
        @JsonName("firmwareSystemVersion")
        public String firmwareSystemVersion;
        @JsonName("firmwareMarker")
        public String firmwareMarker;


        public String getFirmwareMarker() {
            return firmwareMarker;
        }

        public void setFirmwareMarker(String firmwareMarker) {
            this.firmwareMarker = firmwareMarker;
        }

        public String getFirmwareSystemVersion() {
            return firmwareSystemVersion;
        }

        public void setFirmwareSystemVersion(String firmwareSystemVersion) {
            this.firmwareSystemVersion = firmwareSystemVersion;
        }

        public String getRegionNo() {
            return regionNo;
        }

        public void setRegionNo(String regionNo) {
            this.regionNo = regionNo;
        }

        @Override
        public String toString() {
            return "BoxDeviceInfo{" +
                    "regionNo='" + regionNo + '\'' +
                    ", version='" + version + '\'' +
                    ", mac='" + mac + '\'' +
                    ", apSsid='" + apSsid + '\'' +
                    ", apPassword='" + apPassword + '\'' +
                    ", apSecurityPolicy='" + apSecurityPolicy + '\'' +
                    '}';
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getApSsid() {
            return apSsid;
        }

        public void setApSsid(String apSsid) {
            this.apSsid = apSsid;
        }

        public String getApPassword() {
            return apPassword;
        }

        public void setApPassword(String apPassword) {
            this.apPassword = apPassword;
        }

        public String getApSecurityPolicy() {
            return apSecurityPolicy;
        }

        public void setApSecurityPolicy(String apSecurityPolicy) {
            this.apSecurityPolicy = apSecurityPolicy;
        }

        /**
         * Maps apSecurityPolicy to a wifi cipher type.
         */
        public WifiUtils.WifiCipher getWifiCipherType() {
            // The checks run in order and match by case-sensitive substring, so "WPA2-PSK" yields
            // WPA, and a policy naming both WPA and WEP also yields WPA. A null or empty value, or
            // text matching none of the three, gives INVALID with a warning.
            if (TextUtils.isEmpty(this.apSecurityPolicy)) {
                Log.w("Senter", "can not get wifi cipher type");
                return WifiUtils.WifiCipher.WIFICIPHER_INVALID;
            } else if (this.apSecurityPolicy.contains("WPA")) {
                return WifiUtils.WifiCipher.WIFICIPHER_WPA;
            } else if (this.apSecurityPolicy.contains("WEP")) {
                return WifiUtils.WifiCipher.WIFICIPHER_WEP;
            } else if (this.apSecurityPolicy.contains("NONE")) {
                return WifiUtils.WifiCipher.WIFICIPHER_NOPASS;
            } else {
                Log.w("Senter", "unknown wifi cipher type!");
                return WifiUtils.WifiCipher.WIFICIPHER_INVALID;
            }

        }
    }
}
