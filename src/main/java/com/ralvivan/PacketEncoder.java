/*
 * Builds protocol frames from a command byte and a string payload. Each shorthand method fixes one
 * command byte and delegates to encodeWithCommand.
 */
package com.ralvivan;

public class PacketEncoder {
    public static byte[] encodeString(String data) {
        return encodeWithCommand((byte) -63, data);
    }

    // 帧格式: 0xDD, 两个协议字节, 两个0字节, 总长度(2字节), 命令字, 数据, 校验(2字节), 0xEE, 0xFF
    public static byte[] encodeWithCommand(byte command, String data) {

        // Turns every backslash-slash pair into a plain slash before the payload length is
        // measured.
        data = data.replace("\\/", "/");

        // The header is 8 bytes. Payload bytes use the platform default charset, both here and in
        // the copy below.
        byte[] txBuffer = new byte[8 + data.getBytes().length];
        txBuffer[0] = -35;
        txBuffer[1] = ProtocolConstants.byteD;
        txBuffer[2] = ProtocolConstants.byteF;
        txBuffer[3] = 0;
        txBuffer[4] = 0;
        // The length field counts the whole frame including the 4 trailer bytes. For example, a
        // 2-byte payload gives 10 + 4 = 14, stored as 0x00 0x0E.
        txBuffer[5] = (byte) (txBuffer.length + 4 >> 8 & 255);
        txBuffer[6] = (byte) (txBuffer.length + 4 & 255);
        txBuffer[7] = command;


        // An empty payload is skipped, which gives a 12-byte frame.
        if (!"".equals(data)) {
            byte[] tmp = data.getBytes();
            System.arraycopy(tmp, 0, txBuffer, 8, tmp.length);
        }
        // The check is computed over the header and payload only, and just its first two bytes are
        // appended.
        byte[] verifyBytes = NetUtils.encodeData(txBuffer);

        byte[] buffer_crc = new byte[4 + txBuffer.length];
        System.arraycopy(txBuffer, 0, buffer_crc, 0, txBuffer.length);
        buffer_crc[txBuffer.length] = verifyBytes[0];
        buffer_crc[1 + txBuffer.length] = verifyBytes[1];
        buffer_crc[2 + txBuffer.length] = -18;
        buffer_crc[3 + txBuffer.length] = -1;

        return buffer_crc;
    }

    public static byte[] encodeQuery(String data) {
        return encodeWithCommand((byte) 14, data);
    }

    public static byte[] encodeEmpty() {
        return encodeWithCommand((byte) 30, "");
    }

    public static byte[] encodeConfig(String data) {
        return encodeWithCommand((byte) -90, data);
    }

    public static byte[] encodeStatus(String data) {
        return encodeWithCommand((byte) 12, data);
    }

    public static byte[] encodeHeartbeat() {
        return encodeWithCommand((byte) -88, "");
    }

    public static byte[] encodeReset(String data) {
        return encodeWithCommand((byte) -91, data);
    }

    public static byte[] encodeFrame(String data) {
        return encodeWithCommand((byte) 46, data);
    }
}
