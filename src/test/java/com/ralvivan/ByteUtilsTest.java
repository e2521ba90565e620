/*
 * Tests the byte helpers that build and check the module's frames: checksum, checksum validation,
 * concatenation, marker search and big-endian two-byte decoding. The private frame helper builds
 * an expected frame by hand, so each command builder's output can be compared byte for byte.
 */
package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ByteUtilsTest {

    /** The module frame: DD 02 01 03 00 LEN_H LEN_L CMD payload CK_H CK_L EE FF. */
    private static byte[] frame(int cmd, byte... payload) {
        // The length counts the whole frame: eight header bytes up to and including the command
        // byte, the payload, two checksum bytes and two trailer bytes. With a two-byte payload
        // that is 14.
        int len = 8 + payload.length + 4;
        byte[] head = ByteUtils.concat(new byte[]{(byte) 0xDD, 0x02, 0x01, 0x03, 0x00, (byte) (len >> 8), (byte) len, (byte) cmd}, payload);
        // The checksum covers only head (header, command and payload), and the EE FF trailer
        // follows it.
        return ByteUtils.concat(head, ByteUtils.checksum(head), new byte[]{(byte) 0xEE, (byte) 0xFF});
    }

    @Test
    public void checksumIsTheInvertedSumPlusOne() {
        // 0x01 + 0x02 = 3. Inverted as 16 bits that is 0xFFFC, and plus one gives 0xFFFD, written
        // high byte first.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFD}, ByteUtils.checksum(new byte[]{0x01, 0x02}));
    }

    @Test
    public void framesWithAWrongChecksumAreRefused() {
        byte[] good = frame(0xA9, (byte) 0x01, (byte) 0x02);
        assertTrue(ByteUtils.isChecksumValid(good));
        byte[] bad = good.clone();
        // Index 8 is the first payload byte, so flipping one bit there leaves the stored checksum
        // stale.
        bad[8] ^= 0x10;
        assertFalse(ByteUtils.isChecksumValid(bad));
        assertFalse(ByteUtils.isChecksumValid(null));
    }

    @Test
    public void commandsBuildTheModuleFrameWithAValidChecksum() {
        byte[] scan = BarCodeCommands.ScanRemoteAp.build(new byte[]{0x00});
        assertArrayEquals(frame(0xB1, (byte) 0x00), scan);
        assertTrue(ByteUtils.isChecksumValid(scan));
        // No argument: the stored payload, here BoxCommand's power-on bytes.
        assertArrayEquals(frame(0xA2, (byte) 0x01, (byte) 0x01), BarCodeCommands.SuperModulPowerOn.build());
        // Text goes out as its UTF-8 bytes; the length counts the whole frame.
        byte[] json = BarCodeCommands.SetNetworkParamOrder.build("{\"a\":1}");
        assertArrayEquals(frame(0xA6, "{\"a\":1}".getBytes()), json);
        // Bytes 5 and 6 are read big-endian: 12 framing bytes plus the 7 UTF-8 bytes of the text.
        assertEquals(12 + 7, ((json[5] & 0xFF) << 8) | (json[6] & 0xFF));
    }

    @Test
    public void indexOfFindsTheFirstWholeMarker() {
        byte[] data = {0x01, (byte) 0xEE, 0x02, (byte) 0xEE, (byte) 0xFF};
        // The first EE, at index 1, is followed by 02, so the whole marker is only found at the
        // second EE, index 3.
        assertEquals(3, ByteUtils.indexOf(data, new byte[]{(byte) 0xEE, (byte) 0xFF}));
        assertEquals(-1, ByteUtils.indexOf(new byte[]{0x01, (byte) 0xEE}, new byte[]{(byte) 0xEE, (byte) 0xFF}));
        // 0x01 << 8 | 0x02 = 258. The result is unsigned, so 0xFF 0xFE gives 65534 and not a
        // negative number.
        assertEquals(258, ByteUtils.twoBytesToInt((byte) 0x01, (byte) 0x02));
        assertEquals(0xFFFE, ByteUtils.twoBytesToInt((byte) 0xFF, (byte) 0xFE));
    }
}
