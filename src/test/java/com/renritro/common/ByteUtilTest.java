/*
 * Checks ByteUtil's readers and writers at an offset, in both byte orders. Signed readers extend
 * the top bit, and unsigned readers return a wider type. Writers place their bytes starting at the
 * given index.
 */
package com.renritro.common;

import static org.junit.Assert.assertEquals;

import java.nio.ByteOrder;

import org.junit.Test;

public class ByteUtilTest {

    @Test
    public void readsAtOffsetInEitherOrder() {
        byte[] data = {0x00, 0x12, 0x34, 0x56, 0x78};
        // From index 1 the bytes are 12 34: big-endian reads 0x1234 and little-endian 0x3412.
        assertEquals(0x1234, ByteUtil.castByteArray_To_Uint16(data, 1, ByteOrder.BIG_ENDIAN));
        assertEquals(0x3412, ByteUtil.castByteArray_To_Uint16(data, 1, ByteOrder.LITTLE_ENDIAN));
        // Bytes 12 34 56 78, read low byte first, give 0x78563412.
        assertEquals(0x78563412, ByteUtil.castByteArray_To_Int32(data, 1, ByteOrder.LITTLE_ENDIAN));
    }

    @Test
    public void signedReadsExtendTheTopBitAndUnsignedOnesDoNot() {
        byte[] data = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFE, (byte) 0xFF};
        // FF FF FE as signed 24 bits is -2; unsigned, it is 16,777,214.
        assertEquals(-2, ByteUtil.castByteArray_To_Int24(data, 0, ByteOrder.BIG_ENDIAN));
        assertEquals(0xFFFFFE, ByteUtil.castByteArray_To_Uint24(data, 0, ByteOrder.BIG_ENDIAN));
        assertEquals(-1, ByteUtil.castByteArray_To_Int16(data, 0, ByteOrder.BIG_ENDIAN));
        // FF FF FE FF read little-endian is 0xFFFEFFFF. It comes back as a long, so it stays
        // positive.
        assertEquals(0xFFFEFFFFL, ByteUtil.castByteArray_To_Uint32(data, 0, ByteOrder.LITTLE_ENDIAN));
    }

    @Test
    public void writesLandAtTheOffsetAndReadBack() {
        byte[] frame = new byte[9];
        ByteUtil.castInt32_To_ByteArray(0x01020304, ByteOrder.BIG_ENDIAN, frame, 5);
        // Big-endian puts the most significant byte at index 5 and the least at 8.
        assertEquals(0x01, frame[5]);
        assertEquals(0x04, frame[8]);
        // The float overwrites the same indexes 5 to 8 and reads back exactly.
        ByteUtil.castFloat_To_ByteArray(1.5f, ByteOrder.LITTLE_ENDIAN, frame, 5);
        assertEquals(1.5f, ByteUtil.castByteArray_To_Float(frame, 5, ByteOrder.LITTLE_ENDIAN), 0f);
        ByteUtil.castUint16_To_ByteArray(0xABCD, ByteOrder.LITTLE_ENDIAN, frame, 0);
        // Little-endian puts the low byte 0xCD first, and toHexString gives it as two upper-case
        // digits.
        assertEquals("CD", ByteUtil.toHexString(frame[0]));
    }
}
