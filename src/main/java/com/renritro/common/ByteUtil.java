/*
 * Most values go through a ByteBuffer view over the caller's array, set to the requested order, so
 * reads and writes land straight in that array. 24-bit values are put together by hand, since
 * ByteBuffer has no three-byte accessor. The unsigned readers read the signed value and mask it
 * wider: bytes FF FE in big-endian order give a short of -2 and a Uint16 of 65534.
 */
package com.renritro.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes fixed-width numbers at an offset of a byte array in the given byte order.
 */
public class ByteUtil {

    /**
     * ByteBuffer.wrap throws IndexOutOfBoundsException when offset plus length runs past the
     * array's end, so every caller needs that many bytes from offset.
     */
    private static ByteBuffer wrap(byte[] data, int offset, int length, ByteOrder order) {
        return ByteBuffer.wrap(data, offset, length).order(order);
    }

    public static short castByteArray_To_Int16(byte[] data, int offset, ByteOrder order) {
        return wrap(data, offset, 2, order).getShort();
    }

    public static int castByteArray_To_Uint16(byte[] data, int offset, ByteOrder order) {
        return castByteArray_To_Int16(data, offset, order) & 0xFFFF;
    }

    /** Three bytes, sign-extended from bit 23. */
    public static int castByteArray_To_Int24(byte[] data, int offset, ByteOrder order) {
        // Moving the 24-bit value up 8 bits and back down with an arithmetic shift copies bit 23
        // into the top byte: 0xFFFFFE becomes 0xFFFFFE00 and then 0xFFFFFFFE, which is -2.
        return (castByteArray_To_Uint24(data, offset, order) << 8) >> 8;
    }

    public static int castByteArray_To_Uint24(byte[] data, int offset, ByteOrder order) {
        // Each byte is masked to 0..255 first, or a negative byte would set the high bits of the
        // int when shifted and ORed.
        int b0 = data[offset] & 0xFF;
        int b1 = data[offset + 1] & 0xFF;
        int b2 = data[offset + 2] & 0xFF;
        if (order == ByteOrder.BIG_ENDIAN) {
            return (b0 << 16) | (b1 << 8) | b2;
        }
        // Little-endian: the byte at offset is the lowest, so bytes 01 02 03 give 0x030201.
        return (b2 << 16) | (b1 << 8) | b0;
    }

    public static int castByteArray_To_Int32(byte[] data, int offset, ByteOrder order) {
        return wrap(data, offset, 4, order).getInt();
    }

    public static long castByteArray_To_Uint32(byte[] data, int offset, ByteOrder order) {
        // The long mask keeps all 32 bits unsigned: -1 becomes 4294967295.
        return castByteArray_To_Int32(data, offset, order) & 0xFFFFFFFFL;
    }

    public static float castByteArray_To_Float(byte[] data, int offset, ByteOrder order) {
        return wrap(data, offset, 4, order).getFloat();
    }

    public static void castInt16_To_ByteArray(short value, ByteOrder order, byte[] dest, int offset) {
        wrap(dest, offset, 2, order).putShort(value);
    }

    /** Writes the low 16 bits of value. */
    public static void castUint16_To_ByteArray(int value, ByteOrder order, byte[] dest, int offset) {
        castInt16_To_ByteArray((short) value, order, dest, offset);
    }

    public static void castInt32_To_ByteArray(int value, ByteOrder order, byte[] dest, int offset) {
        wrap(dest, offset, 4, order).putInt(value);
    }

    public static void castFloat_To_ByteArray(float value, ByteOrder order, byte[] dest, int offset) {
        wrap(dest, offset, 4, order).putFloat(value);
    }

    /** Two upper-case hex digits, e.g. 0x0A gives "0A". */
    public static String toHexString(byte value) {
        // Masking to an int formats the unsigned value 0..255, so 0xFE gives "FE".
        return String.format("%02X", value & 0xFF);
    }

    /** The first length bytes read as ASCII text. */
    public static String asciiBytesToString(byte[] data, int length) {
        return new String(data, 0, length, StandardCharsets.US_ASCII);
    }
}
