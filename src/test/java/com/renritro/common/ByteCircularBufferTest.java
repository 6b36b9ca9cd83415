/*
 * Exercises ByteCircularBuffer with small capacities. pushBytes adds at the back and drawBytes
 * drops from the front. findopt and getBytes take offsets counted from the front of the held
 * bytes, not storage indexes, so a frame split across the wrap is found and read as if it were
 * contiguous. Overflow keeps the newest bytes, and positionInitialize moves the held bytes back to
 * storage index 0.
 */
package com.renritro.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteOrder;

import org.junit.Test;

public class ByteCircularBufferTest {

    private static byte[] ascii(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    @Test
    public void frameAcrossTheWrapIsFoundAndRead() {
        ByteCircularBuffer buffer = new ByteCircularBuffer(8, ByteOrder.BIG_ENDIAN);
        buffer.pushBytes(ascii("xxxxxx"), 0, 6);
        // Drawing all six moves the front to storage index 6, so the next push wraps.
        buffer.drawBytes(6);
        buffer.pushBytes(ascii("{{ab}}"), 0, 6);   // storage 6..7 then 0..3

        int start = buffer.findopt(0, ascii("{{"));
        int end = buffer.findopt(start, ascii("}}"));
        // Offsets count from the front: "{{" at 0 and "}}" at 4, though they sit at storage 6 and
        // 2.
        assertEquals(0, start);
        assertEquals(4, end);
        byte[] body = new byte[2];
        // start + 2 skips the opening mark, leaving the two body bytes.
        buffer.getBytes(start + 2, body, 0, 2);
        assertArrayEquals(ascii("ab"), body);
        // Starting at 1, the only "{{" at 0 is passed over and the held bytes contain no other.
        assertEquals(-1, buffer.findopt(1, ascii("{{")));
    }

    @Test
    public void drawBytesStopsAtWhatIsHeld() {
        ByteCircularBuffer buffer = new ByteCircularBuffer(8, ByteOrder.BIG_ENDIAN);
        buffer.pushBytes(ascii("abc"), 0, 3);
        buffer.drawBytes(10);
        // Drawing 10 with 3 held stops at empty, with a count of 0 and not below.
        assertEquals(0, buffer.mCount);
        buffer.pushBytes(ascii("{{"), 0, 2);
        assertEquals(0, buffer.findopt(0, ascii("{{")));
    }

    @Test
    public void overflowKeepsTheNewestBytes() {
        ByteCircularBuffer buffer = new ByteCircularBuffer(4, ByteOrder.BIG_ENDIAN);
        buffer.pushBytes(ascii("abcdef"), 0, 6);
        byte[] held = new byte[4];
        buffer.getBytes(0, held, 0, 4);
        // Six bytes into four slots leaves the last four, so "ab" is lost.
        assertArrayEquals(ascii("cdef"), held);
    }

    @Test
    public void positionInitializeMovesHeldBytesToTheStart() {
        ByteCircularBuffer buffer = new ByteCircularBuffer(6, ByteOrder.BIG_ENDIAN);
        buffer.pushBytes(ascii("xxxxab"), 0, 6);
        buffer.drawBytes(4);
        // After 6 pushed and 4 drawn, the two held bytes sit at storage 4 and 5, near the end of
        // the buffer.
        assertTrue(buffer.isAlmostUsed());
        buffer.positionInitialize();
        assertFalse(buffer.isAlmostUsed());
        assertEquals(0, buffer.mFront);
        // "ab" now starts at storage 0, so "b" is found at offset 1 from the new front.
        assertEquals(1, buffer.findopt(0, ascii("b")));
    }
}
