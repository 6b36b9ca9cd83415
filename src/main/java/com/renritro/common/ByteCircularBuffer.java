package com.renritro.common;

import java.nio.ByteOrder;

/**
 * A ring of received bytes. Positions passed to findopt and getBytes count from the oldest byte
 * held (mFront), so 0 is the oldest and mCount - 1 the newest.
 */
public class ByteCircularBuffer {
    protected final byte[] mBuffer;
    protected final ByteOrder mByteOrder;
    /** Storage index of the oldest byte held. */
    protected int mFront = 0;
    /** Number of bytes held. */
    protected int mCount = 0;

    public ByteCircularBuffer(int capacity, ByteOrder order) {
        mBuffer = new byte[capacity];
        mByteOrder = order;
    }

    /**
     * Appends count bytes of data from offset. When they do not fit, the oldest bytes are
     * dropped so the newest are kept.
     */
    public void pushBytes(byte[] data, int offset, int count) {
        for (int i = 0; i < count; i++) {
            if (mCount == mBuffer.length) {
                mFront = (mFront + 1) % mBuffer.length;
                mCount--;
            }
            mBuffer[(mFront + mCount) % mBuffer.length] = data[offset + i];
            mCount++;
        }
    }

    /** The position of the first occurrence of pattern at or after from, or -1. */
    public int findopt(int from, byte[] pattern) {
        for (int pos = from; pos + pattern.length <= mCount; pos++) {
            int k = 0;
            while (k < pattern.length && byteAt(pos + k) == pattern[k]) {
                k++;
            }
            if (k == pattern.length) {
                return pos;
            }
        }
        return -1;
    }

    /** Copies count bytes from position pos into dest at destOffset, without removing them. */
    public void getBytes(int pos, byte[] dest, int destOffset, int count) {
        for (int i = 0; i < count; i++) {
            dest[destOffset + i] = byteAt(pos + i);
        }
    }

    /** Removes the count oldest bytes, or all bytes held if there are fewer. */
    public void drawBytes(int count) {
        if (count > mCount) {
            count = mCount;
        }
        mFront = (mFront + count) % mBuffer.length;
        mCount -= count;
    }

    public void clear() {
        mFront = 0;
        mCount = 0;
    }

    /** True when the bytes held reach the end of the storage, so the next push wraps. */
    public boolean isAlmostUsed() {
        return mFront + mCount >= mBuffer.length;
    }

    /** Moves the bytes held to the start of the storage, keeping their order. */
    public void positionInitialize() {
        byte[] held = new byte[mCount];
        getBytes(0, held, 0, mCount);
        System.arraycopy(held, 0, mBuffer, 0, mCount);
        mFront = 0;
    }

    private byte byteAt(int pos) {
        return mBuffer[(mFront + pos) % mBuffer.length];
    }
}
