/*
 * Static helpers for range-checked narrowing to short and byte, reading single bits, building and
 * applying masks over half-open bit ranges, and printing bytes as binary text. The nested
 * BitsMapper names bit fields of one 64-bit value by enum constant. Its builder collects each
 * field's inclusive bit range into a list and a map, build copies both into a mapper, and the
 * getters and putValue then read or replace just those bits through masks. Narrowing helpers throw
 * IllegalArgumentException instead of truncating when a value falls outside the accepted range.
 */
package com.ralvivan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 位操作工具类
 */
public class BitUtils {

    /**
     * isValidChar accepts every char, so this only reinterprets the 16 bits: 'A' (65) gives 65,
     * while char 0xFFFF gives -1 as a short.
     */
    public static short charToUnsignedShort(char value) {
        if (!isValidChar(value))
            throw new IllegalArgumentException();
        return (short) (value & 0xFFFF);
    }
    /**
     * Accepts only 0..0xFFFF, because the upper 16 bits must be clear and negatives fail. 0xFFFF
     * returns -1 and 70000 throws.
     */
    public static short intToShort(int value) {
        if (!isUnsignedShortRange(value))
            throw new IllegalArgumentException();
        return (short) value;
    }

    /**
     * isUnsignedIntRange requires every bit above bit 15 to be zero, so only 0..65535 pass and
     * 65536 throws.
     */
    public static short longToShort(long value) {
        if (!isUnsignedIntRange(value))
            throw new IllegalArgumentException();
        return (short) (value);
    }

    /**
     * isValidShort accepts every value and the mask keeps all 16 bits, so the returned short
     * equals the argument; -1 stays -1.
     */
    public static short shortToUnsigned(short value) {
        if (!isValidShort(value))
            throw new IllegalArgumentException();
        return (short) (value & 0xFFFF);
    }

    /**
     * Bit 0 is the least significant. The arithmetic shift does no harm because only the lowest
     * bit is kept, so index 31 of a negative int reads true.
     */
    public static boolean getBit(int bits, int index) {
        if (index < 0 || index > 31)
            throw new IllegalArgumentException();
        int bit = (bits >> index) & 1;
        return bit == 1 ? true : false;
    }

    /**
     * Same as getBit for a long with indexes 0..63; the literal 1 in the mask widens to long.
     */
    public static boolean getLongBit(long bits, int index) {
        if (index < 0 || index > 63)
            throw new IllegalArgumentException();
        long bit = (bits >> index) & 1;
        return bit == 1 ? true : false;
    }

    /**
     * Sets bits from from0 inclusive up to to exclusive. bitMask8(2, 5) is 0x1C and from0 == to
     * yields 0. bitMask8(0, 8) is 0xFF, which as a byte is -1.
     */
    public static byte bitMask8(int from0, int to) {
        if (from0 < 0 || from0 > 7)
            throw new IllegalArgumentException();

        if (to < 0 || to > 8)
            throw new IllegalArgumentException();

        if (from0 > to)
            throw new IllegalArgumentException();

        int maskFrom0 = 0;
        for (int i = from0; i < to; i++) {
            maskFrom0 |= 1 << i;
        }

        return (byte) maskFrom0;
    }

    /**
     * 32-bit form of bitMask8 with the same half-open range; bitMask32(0, 32) sets all bits and
     * returns -1.
     */
    public static int bitMask32(int from0, int to) {
        if (from0 < 0 || from0 > 31)
            throw new IllegalArgumentException();

        if (to < 0 || to > 32)
            throw new IllegalArgumentException();

        if (from0 > to)
            throw new IllegalArgumentException();

        int maskFrom0 = 0;
        for (int i = from0; i < to; i++) {
            maskFrom0 |= 1 << i;
        }

        return maskFrom0;
    }

    /**
     * Shifts the field down and keeps to - from0 low bits. For byte 0b10110100 with from0 2 and to
     * 5, the shift gives ...11101101, the mask 0b111 keeps 0b101, and the result is 5. For from0 0
     * and to 8 the mask byte is -1, it widens to all ones, and the byte comes back unchanged.
     */
    public static byte extractBits8(byte bits, int from0, int to) {
        if (from0 < 0 || from0 > 7)
            throw new IllegalArgumentException();

        if (to < 0 || to > 8)
            throw new IllegalArgumentException();

        if (from0 > to)
            throw new IllegalArgumentException();

        return (byte) (bits >> from0 & bitMask8(0, to - from0));
    }

    /**
     * Right-justifies bits from0..to-1, so extractBits32(0xF0, 4, 8) is 0xF. The mask cuts off the
     * sign bits that >> brings in, except for the full range 0..32, whose mask is -1 and returns
     * bits as given.
     */
    public static int extractBits32(int bits, int from0, int to) {
        if (from0 < 0 || from0 > 31)
            throw new IllegalArgumentException();

        if (to < 0 || to > 32)
            throw new IllegalArgumentException();

        if (from0 > to)
            throw new IllegalArgumentException();

        return bits >> from0 & bitMask32(0, to - from0);
    }

    public static boolean isValidByte(byte b) {
        return true;
    }

    /**
     * Accepts only chars 0..255, and values 128..255 come back negative: 200 gives -56.
     */
    public static byte charToByte(char value) {
        if (!isByteRangeChar(value))
            throw new IllegalArgumentException();
        return (byte) value;
    }

    /**
     * Negative ints fail the range check, so only 0..255 pass, and 255 returns -1.
     */
    public static byte intToByte(int value) {
        if (!isByteRange(value))
            throw new IllegalArgumentException();
        return (byte) value;
    }

    public static byte longToByte(long value) {
        if (!isByteRangeLong(value))
            throw new IllegalArgumentException();
        return (byte) (value);
    }

    public static byte shortToByte(short value) {
        if (!isByteRangeShort(value))
            throw new IllegalArgumentException();
        return (byte) value;
    }

    public static byte identityByte(byte b) {
        return b;
    }

    /**
     * Builds the half-open mask over bits from0..to-1. It ORs the mask in to set those bits or
     * ANDs its complement to clear them. setBits8(0x0F, 2, 6, false) uses mask 0x3C and returns
     * 0x03.
     */
    public static byte setBits8(byte org, int from0, int to, boolean set) {
        if (from0 < 0 || from0 > 7)
            throw new IllegalArgumentException();

        if (to < 0 || to > 8)
            throw new IllegalArgumentException();

        if (from0 > to)
            throw new IllegalArgumentException();

        byte mask = bitMask8(from0, to);
        if (set) {
            byte result = (byte) (org | mask);
            return result;
        } else {
            byte result = (byte) (org & (~mask));
            return result;
        }
    }

    /**
     * Each byte is masked with 0xFF so that a negative lsb does not fill the high byte with ones.
     * (0x12, 0x34) gives 0x1234 and (0xFF, 0xFF) gives -1.
     */
    public static short bytesToShort(byte msb, byte lsb) {
        return (short) ((msb & 0xFF) << 8 | (lsb & 0xFF));
    }

    /**
     * isValidByteValue accepts every byte, and the mask reads it as unsigned, so -1 gives 255.
     */
    public static short byteToShort(byte b) {
        if (!isValidByteValue(b))
            throw new IllegalArgumentException();
        return (short) (b & 0xFF);
    }

    public static boolean isValidByteValue(byte b) {

        return true;
    }

    public static boolean isValidChar(char value) {
        return true;
    }

    /**
     * True only when the upper 16 bits are zero, so the range is 0..65535 and any negative int
     * fails.
     */
    public static boolean isUnsignedShortRange(int value) {
        return (value & 0xFFFF0000) == 0;
    }

    public static boolean isUnsignedIntRange(long value) {
        return (value & ~0xFFFFL) == 0;
    }

    public static boolean isByteRangeChar(char value) {
        return (value & 0xFF00) == 0;
    }

    /**
     * Any set bit above bit 7 fails, including the sign bits of a negative int, which leaves
     * 0..255.
     */
    public static boolean isByteRange(int value) {
        return (value & 0xFFFFFF00) == 0;
    }

    public static boolean isByteRangeLong(long value) {
        return (value & 0xFFFFFFFFFFFFFF00L) == 0;
    }

    /**
     * The short widens with sign extension before the AND, so any negative short has bits 8..15
     * set and fails; only 0..255 pass.
     */
    public static boolean isByteRangeShort(short value) {
        return (value & 0xFF00) == 0;
    }

    public static boolean isValidShort(short value) {
        return true;
    }

    /**
     * Writes from (skipped when null), then each byte as eight binary digits with the separator
     * between bytes only, then end, which is appended with no null check. {5, -1} with "[", ",",
     * "]" gives [00000101,11111111].
     */
    public static String toBinaryString(byte[] data, String from, String seperator, String end) {
        StringBuilder sb = new StringBuilder();
        if (from != null)
            sb.append(from);
        for (int i = 0; i < data.length; i++) {
            // Masking to 0..255 keeps Integer.toBinaryString from printing 32 digits for a
            // negative byte. The loop below left-pads shorter results to eight digits.
            int d = (int) data[i] & 0xFF;
            String s = Integer.toBinaryString(d);
            for (int j = 0; j < 8 - s.length(); j++) {
                sb.append("0");
            }
            sb.append(s);

            if (i != data.length - 1)
                if (seperator != null)
                    sb.append(seperator);
        }
        sb.append(end);
        return sb.toString();
    }

    /**
     * Holds one 64-bit value plus named, inclusive bit ranges over it. Its own methods change only
     * value; the field definitions stay as they were built.
     */
    public static class BitsMapper<TOfMapper extends Enum<TOfMapper>> implements Cloneable {

        public static class BitsMapperBuilder<TOfBuilder extends Enum<TOfBuilder>> {

            public BitsMapperBuilder() {

            }

            /**
             * The map gives lookup by key, and the last definition of a key wins. The list keeps
             * every definition in call order for toString, so a repeated key appears twice, but
             * both entries print the value of the last range.
             */
            public HashMap<TOfBuilder, BitField<TOfBuilder>> fieldMap = new HashMap<>();

            public ArrayList<BitField<TOfBuilder>> fieldList = new ArrayList<>();

            /**
             * Here to is the inclusive end bit, unlike in bitMask8: field(k, 0, 3) covers bits
             * 0..3, which is four bits.
             */
            public BitsMapperBuilder<TOfBuilder> field(TOfBuilder toBeMapped, int from0, int to) {
                BitField<TOfBuilder> bitField = new BitField<>(toBeMapped, from0, to);
                fieldMap.put(toBeMapped, bitField);
                fieldList.add(bitField);
                return this;
            }

            /**
             * Subtracts 1 from both bounds, so oneBasedField(k, 1, 4) maps to the same bits 0..3
             * as field(k, 0, 3).
             */
            public BitsMapperBuilder<TOfBuilder> oneBasedField(TOfBuilder toBeMapped, int from1, int to) {
                BitField<TOfBuilder> bitField = new BitField<>(toBeMapped, from1 - 1, to - 1);
                fieldMap.put(toBeMapped, bitField);
                fieldList.add(bitField);
                return this;
            }

            /**
             * The mapper copies both containers into its own, so later builder calls do not change
             * mappers already built.
             */
            public BitsMapper<TOfBuilder> build() {
                return new BitsMapper<>(fieldList, fieldMap);
            }
        }

        public static class BitField<TOfMap extends Enum<TOfMap>> {
            public TOfMap field;
            public int start;
            public int end;

            /**
             * Enforces a non-null key and 0 <= start <= end <= 63; a one-bit field has start ==
             * end.
             */
            public BitField(TOfMap field, int start, int end) {
                if (field == null)
                    throw new IllegalArgumentException();
                if (start < 0)
                    throw new IllegalArgumentException();
                if (start > end)
                    throw new IllegalArgumentException();
                if (end >= 64)
                    throw new IllegalArgumentException();

                this.field = field;
                this.start = start;
                this.end = end;
            }
        }

        public HashMap<TOfMapper, BitField<TOfMapper>> fieldMap = new HashMap<>();

        public ArrayList<BitField<TOfMapper>> fieldList = new ArrayList<>();

        /**
         * The packed word. Every getter reads from it, and setValue and putValue replace it.
         */
        public long value = 0;

        /**
         * Copies the entries into this mapper's own list and map; the BitField objects themselves
         * are shared.
         */
        public BitsMapper(ArrayList<BitField<TOfMapper>> fieldList, Map<TOfMapper, BitField<TOfMapper>> fieldMap) {
            this.fieldList.addAll(fieldList);
            this.fieldMap.putAll(fieldMap);
        }

        /**
         * Accepts only one-bit fields and returns true when that bit is 1.
         */
        public boolean isBitSet(TOfMapper key) {
            BitField bitField = this.fieldMap.get(key);
            if (bitField == null)
                throw new IllegalArgumentException();
            if (bitField.start != bitField.end)
                throw new IllegalArgumentException();
            long value = getLong(key);
            return value == 1;
        }

        /**
         * Builds a mapper with the same field definitions but does not copy value, so the copy
         * starts at 0.
         */
        @Override
        public BitsMapper<TOfMapper> clone() {
            return new BitsMapper<>(this.fieldList, this.fieldMap);
        }

        /**
         * Accepts fields of up to 32 bits; a 32-bit field with its top bit set comes back negative
         * after the cast.
         */
        public int getInt(TOfMapper key) {
            BitField<TOfMapper> bitField = fieldMap.get(key);
            if (bitField == null)
                throw new IllegalArgumentException();
            int len = bitField.end - bitField.start + 1;
            if (len > 32)
                throw new IllegalArgumentException();
            long value = getLong(key);
            int valueInt = (int) value;
            return valueInt;
        }

        /**
         * Masks bits start..end in place, then shifts them down unsigned. With value 0xAB and
         * field 4..7, the mask is 0xF0, the AND gives 0xA0, and the shift gives 0xA.
         */
        public long getLong(TOfMapper key) {
            BitField<TOfMapper> bitField = fieldMap.get(key);
            if (bitField == null)
                throw new IllegalArgumentException();
            int len = bitField.end - bitField.start + 1;
            if (len > 64)
                throw new IllegalArgumentException();

            long maskFrom0 = 0;
            for (int i = bitField.start; i <= bitField.end; i++) {
                maskFrom0 |= 1L << i;
            }

            long valueFixMask = value & maskFrom0;
            long unsignedRightShit = valueFixMask >>> bitField.start;
            return unsignedRightShit;
        }

        public BitsMapper<TOfMapper> setValue(long value) {
            this.value = value;
            return this;
        }

        /**
         * Rejects a value with bits beyond the field width, then clears the field and ORs the
         * shifted value in. With value 0xAB, field 4..7 and put 0x3: mask 0xF, shifted mask 0xF0,
         * cleared word 0x0B, result 0x3B. Negative values fail unless the field spans all 64 bits,
         * where the mask is all ones.
         */
        public BitsMapper<TOfMapper> putValue(TOfMapper key, long putValueOrg) {
            BitField<TOfMapper> bitField = fieldMap.get(key);
            if (bitField == null)
                throw new IllegalArgumentException();
            int len = bitField.end - bitField.start + 1;
            long maskFrom0 = 0;
            for (int i = 0; i < len; i++) {
                maskFrom0 |= 1L << i;
            }
            long check0 = putValueOrg & (~maskFrom0);
            if (check0 != 0) {
                throw new IllegalArgumentException("TOfMapper:" + key + " putValueOrg:" + Long.toHexString(putValueOrg) + " maskFrom0:" + Long.toHexString(maskFrom0) + " (putValueOrg&(~maskFrom0)):" + Long.toHexString(check0));
            }

            long putValueMasked = putValueOrg & maskFrom0;
            long shiftedMask = maskFrom0 << bitField.start;
            long inversedShiftedMask = 0xffffffffffffffffL ^ shiftedMask;

            return this.setValue((value & inversedShiftedMask) | (putValueMasked << bitField.start));
        }

        /**
         * Accepts fields of up to 16 bits; a 16-bit field with bit 15 set becomes a negative
         * short.
         */
        public short getShort(TOfMapper key) {
            BitField<TOfMapper> bitField = fieldMap.get(key);
            if (bitField == null)
                throw new IllegalArgumentException();
            int len = bitField.end - bitField.start + 1;
            if (len > 16)
                throw new IllegalArgumentException();
            long value = getLong(key);
            int valueInt = (int) value;
            return (short) valueInt;
        }

        /**
         * Keeps only the low 32 bits of value.
         */
        public int intValue() {
            return (int) value;
        }

        public long longValue() {
            return this.value;
        }

        /**
         * Lists value, then each field in definition order as its name, its inclusive range and
         * its extracted value.
         */
        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("BitsMapper:");
            stringBuilder.append(CommandTransceiver.ByteUtils.toHexLong(this.longValue()));
            stringBuilder.append("[");
            for (int i = 0; i < this.fieldList.size(); i++) {
                BitField<TOfMapper> bitField = this.fieldList.get(i);
                stringBuilder.append(bitField.field.name());
                stringBuilder.append("[");
                stringBuilder.append(bitField.start);
                stringBuilder.append(",");
                stringBuilder.append(bitField.end);
                stringBuilder.append("]:");
                stringBuilder.append(CommandTransceiver.ByteUtils.toHexLong(getLong(bitField.field)));
                stringBuilder.append("  ");
            }
            stringBuilder.append("]");
            return stringBuilder.toString();
        }
    }

    /**
     * The enum type comes from the call site, either by inference from the target or by an
     * explicit type argument.
     */
    public static <T extends Enum<T>> BitsMapper.BitsMapperBuilder<T> newBitsMapperBuilder() {
        return new BitsMapper.BitsMapperBuilder<>();
    }
}
