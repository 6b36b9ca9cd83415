package com.renritro.common;

/**
 * CircularBuffer for primitive doubles. Index 0 of get is the oldest entry and size() - 1 the
 * newest.
 */
public class DoubleCircularBuffer {
    private final double[] mItems;
    private final boolean mOverwrite;
    private int mFront = 0;
    private int mCount = 0;

    /**
     * @param overwrite when full, true drops the oldest entry for the new one and false drops
     *                  the new one
     */
    public DoubleCircularBuffer(int capacity, boolean overwrite) {
        mItems = new double[capacity];
        mOverwrite = overwrite;
    }

    public void push_back(double value) {
        if (mCount == mItems.length) {
            if (!mOverwrite) {
                return;
            }
            mFront = (mFront + 1) % mItems.length;
            mCount--;
        }
        mItems[(mFront + mCount) % mItems.length] = value;
        mCount++;
    }

    public double get(int index) {
        return mItems[(mFront + index) % mItems.length];
    }

    public int size() {
        return mCount;
    }

    public void clear() {
        mFront = 0;
        mCount = 0;
    }
}
