/*
 * Picks a NotifyChannel handler for an incoming frame from two header bytes, at index 1 and index
 * 3. With byte 1 equal to 0x02, byte 3 of 0x03 or 0x04 gives SeedTestProtocol; with byte 1 equal
 * to 0x05, byte 3 of 0x03, 0x04 or 0x06 gives ProtocolSpeedTest, SpeedTestProtocolHandler or
 * M2pBoxProtocol.
 */
package com.ralvivan;

public class ProtocolFactory {
    public static NotifyChannel createProtocol(byte[] data) {
        NotifyChannel protocol = null;
        // Both bytes are stored in static ProtocolConstants fields before matching, so they stay
        // visible to other code after this call, even when null is returned; data needs at least
        // four bytes.
        ProtocolConstants.byteD = data[1];
        ProtocolConstants.byteE = data[3];
        // Every handler is built with a null listener; the caller attaches its own. Combinations
        // not matched here, and the 0x02/0x06, 0x03, 0x04, 0x06 and 0x07 cases, all return null.
        if ((ProtocolConstants.byteD == 0x02 && ProtocolConstants.byteE == 0x03)) {
            protocol = new SeedTestProtocol(null);
        }
        else if ((ProtocolConstants.byteD == 0x02 && ProtocolConstants.byteE == 0x04)) {
            protocol = new SeedTestProtocol(null);
        }
        else if ((ProtocolConstants.byteD == 0x02 && ProtocolConstants.byteE == 0x06)) {
            protocol = null;
        }
        else if ((ProtocolConstants.byteD == 0x05 && ProtocolConstants.byteE == 0x03)) {
            protocol = new ProtocolSpeedTest(null);
        }
        else if ((ProtocolConstants.byteD == 0x05 && ProtocolConstants.byteE == 0x04)) {
            protocol = new SpeedTestProtocolHandler(null);
        }
        else if ((ProtocolConstants.byteD == 0x05 && ProtocolConstants.byteE == 0x06)) {
            protocol = new M2pBoxProtocol(null);
        }
        else if ((ProtocolConstants.byteD == 0x03)
                || (ProtocolConstants.byteD == 0x04)
                || (ProtocolConstants.byteD == 0x06)
                || (ProtocolConstants.byteD == 0x07 && ProtocolConstants.byteE == 0x03)
                || (ProtocolConstants.byteD == 0x07 && ProtocolConstants.byteE == 0x04)) {
            // 无对应协议
        }
        else if ((ProtocolConstants.byteD == 0x07 && ProtocolConstants.byteE == 0x06)) {
            // 无对应协议
        }
        return protocol;
    }
}
