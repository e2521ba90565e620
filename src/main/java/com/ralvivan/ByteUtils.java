/*
 * Static byte-array helpers: concatenation, unsigned and big-endian reads, a two-byte checksum
 * with its check, hex text, pattern search and string encoding. isChecksumValid recomputes
 * checksum over all bytes before the last four and compares it with the first two of those four.
 */
package com.ralvivan;

import java.nio.charset.Charset;
import java.util.Arrays;

public class ByteUtils {

    /**
     * Always returns a new array; a null mainBA counts as empty, but a null entry in BAs throws
     * NullPointerException at b.length.
     */
    static public byte[] concat(byte[] mainBA,byte[]... BAs)
    {

        if(mainBA==null){

            mainBA = new byte[0];

        }

        int size=mainBA.length;
        for(byte[] b:BAs){

            size+=b.length;
        }
        byte[] newBA= Arrays.copyOf(mainBA,size);
        int idx=mainBA.length;

        for(byte[] b:BAs){

            System.arraycopy(b,0,newBA,idx,b.length);
            idx+=b.length;
        }

        return newBA;

    }

    static public int toUnsignedByte(byte b)
    {
        return b&0xFF;
    }

    public static byte[] checksum(byte[] originalBytes) {

        int sum = 0;

        for(byte b:originalBytes){
            sum+=toUnsignedByte(b);
        }

        // Unsigned byte sum modulo 65535, low 16 bits inverted, plus one; e.g. {0x01,0x02}: sum 3,
        // then 0xFFFC, then 0xFFFD, so {0xFF,0xFD}. An empty array, or a sum divisible by 65535,
        // reaches 0x10000 and yields {0x00,0x00}.
        int checksum = ((sum%(65536-1))^0xFFFF)+1;

        return new byte[]{((byte)(checksum>>8)),((byte)(checksum))};

    }

    static public boolean isChecksumValid(final byte[] bytes)
    {
        //校验传入的 data,是否是验证码无误的.且做了防空

        //注意: 校验码位于倒数第4、3字节,由其之前的全部字节计算得出;最后2字节不参与校验

        if(bytes==null)
        {
            return false;
        }

        final int size=bytes.length;

        // With exactly four bytes the checked prefix is empty, so the array passes only when
        // bytes[0] and bytes[1] are both zero.
        if(size<4)
        {
            return false;
        }

        return (checksum(Arrays.copyOf(bytes, size-4))[0]==bytes[size-4])&&(checksum(Arrays.copyOf(bytes, size-4))[1]==bytes[size-3]);
    }

    /**
     * Upper-case hex pairs separated by spaces, e.g. {0xDD, 0x02} gives "DD 02"; null gives "null".
     */
    public static String toHexString(byte... bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The index of the first occurrence of pattern in data, or -1.
     */
    public static int indexOf(byte[] data, byte[] pattern) {
        // An empty pattern matches at 0; a pattern longer than data gives -1.
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Two bytes as an unsigned big-endian value, e.g. (0x01, 0x02) gives 258.
     */
    public static int twoBytesToInt(byte high, byte low) {
        return (toUnsignedByte(high) << 8) | toUnsignedByte(low);
    }

    static public byte[] toUtf8Bytes(String str)
    {
        return  toBytes(str,"UTF-8");
    }

    static public byte[] toBytes(String str,String charset)
    {
        return str==null? null:str.getBytes(Charset.forName(charset));
    }


}
