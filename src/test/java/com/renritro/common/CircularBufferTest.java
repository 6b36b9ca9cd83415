/*
 * Checks both overflow modes of the circular buffers: with overwrite the oldest entry is dropped,
 * and without it a push into a full buffer is ignored.
 */
package com.renritro.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CircularBufferTest {

    @Test
    public void fullBufferDropsTheOldestEntry() {
        DoubleCircularBuffer buffer = new DoubleCircularBuffer(3, true);
        for (int i = 1; i <= 5; i++) {
            buffer.push_back(i);
        }
        assertEquals(3, buffer.size());
        // After 1 to 5 are pushed into three slots, it holds 3, 4, 5, with index 0 the oldest.
        assertEquals(3.0, buffer.get(0), 0);
        assertEquals(5.0, buffer.get(2), 0);
    }

    @Test
    public void withoutOverwriteAFullBufferKeepsItsEntries() {
        CircularBuffer<Boolean> buffer = new CircularBuffer<>(2, false);
        buffer.push_back(true);
        buffer.push_back(true);
        // The buffer is full and not overwriting, so false is dropped and both true entries stay.
        buffer.push_back(false);
        assertEquals(2, buffer.size());
        assertEquals(Boolean.TRUE, buffer.get(1));
    }
}
