/*
 * Exercises SMBLMessage framing: building a packet, parsing it back, splitting a receive buffer
 * that holds more than one packet or part of one, and dropping a packet whose checksum fails. The
 * fields are checked at fixed byte offsets: the checksum word at 8 and the body from 12.
 */
package com.welsano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMBLMessageTest {

    /**
     * Returns a new array holding a's bytes followed by b's.
     */
    private static byte[] join(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Test
    public void createdPacketParsesBackWithHeaderAndBody() {
        // Offset 1 and length 4 take the body bytes 1, 2, 3, 4 and skip the leading 9. The
        // expected length of 16 is then 12 header bytes plus the 4-byte body.
        SMBLMessage msg = SMBLMessage.createMessage(0x10000012, new byte[]{9, 1, 2, 3, 4}, 1, 4);
        assertEquals(16, msg.length());
        SMBLMessage back = SMBLMessage.parsePacket(msg.getByteArray(), msg.length());
        assertEquals(0x10000012, back.getCommand());
        // Bytes 1, 2, 3, 4 read back as 0x04030201 only in little-endian order, so the buffer must
        // read little-endian.
        assertEquals(0x04030201, back.getBuffer().getInt(12));
        assertEquals(msg.getCheckSum(), back.getBuffer().getInt(8));
    }

    @Test
    public void joinedPacketsAndAPacketSplitOverTwoReads() {
        byte[] first = SMBLMessage.createMessage(0x10000001, null, 0, 0).getByteArray();
        byte[] second = SMBLMessage.createMessage(0x10000028, new byte[]{7, 0, 0, 0}, 0, 4).getByteArray();
        byte[] both = join(first, second);

        // The first packet has no body, so it is 12 bytes, and 14 bytes cover it plus the first 2
        // bytes of the second packet. Only the complete packet may come back.
        SMBLMessage[] part1 = SMBLMessage.createFromRecvBuffer(both, 14);
        assertEquals(1, part1.length);
        assertEquals(0x10000001, part1[0].getCommand());

        byte[] rest = new byte[both.length - 14];
        System.arraycopy(both, 14, rest, 0, rest.length);
        // The second call passes only the bytes after offset 14. The whole second packet can only
        // come back if the 2 leftover bytes from the first call were kept between calls.
        SMBLMessage[] part2 = SMBLMessage.createFromRecvBuffer(rest, rest.length);
        assertEquals(1, part2.length);
        assertArrayEquals(second, part2[0].getByteArray());
    }

    @Test
    public void badChecksumDropsOnlyThatPacket() {
        byte[] bad = SMBLMessage.createMessage(0x10000009, new byte[]{1, 2, 3, 4}, 0, 4).getByteArray().clone();
        // Flipping one bit in the second body byte leaves the stored checksum stale.
        bad[13] ^= 0x10;
        assertNull(SMBLMessage.parsePacket(bad, bad.length));

        byte[] good = SMBLMessage.createMessage(0x1000000F, null, 0, 0).getByteArray();
        // The bad packet is skipped and parsing goes on with the good one after it.
        SMBLMessage[] msgs = SMBLMessage.createFromRecvBuffer(join(bad, good), bad.length + good.length);
        assertEquals(1, msgs.length);
        assertEquals(0x1000000F, msgs[0].getCommand());
    }
}
