package com.renritro.common;

/**
 * A fixed-capacity queue. Index 0 of get is the oldest entry and size() - 1 the newest.
 */
public class CircularBuffer<T> {
    private final Object[] mItems;
    private final boolean mOverwrite;
    private int mFront = 0;
    private int mCount = 0;

    /**
     * @param overwrite when full, true drops the oldest entry for the new one and false drops
     *                  the new one
     */
    public CircularBuffer(int capacity, boolean overwrite) {
        mItems = new Object[capacity];
        mOverwrite = overwrite;
    }

    public void push_back(T item) {
        if (mCount == mItems.length) {
            if (!mOverwrite) {
                return;
            }
            mFront = (mFront + 1) % mItems.length;
            mCount--;
        }
        mItems[(mFront + mCount) % mItems.length] = item;
        mCount++;
    }

    @SuppressWarnings("unchecked")
    public T get(int index) {
        return (T) mItems[(mFront + index) % mItems.length];
    }

    public int size() {
        return mCount;
    }

    public void clear() {
        mFront = 0;
        mCount = 0;
    }
}
