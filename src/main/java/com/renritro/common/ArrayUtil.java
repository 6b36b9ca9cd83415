package com.renritro.common;

import java.util.Arrays;

public class ArrayUtil {

    /** Sets the elements from fromIndex (inclusive) to toIndex (exclusive). */
    public static void fill(int[] array, int fromIndex, int toIndex, int value) {
        Arrays.fill(array, fromIndex, toIndex, value);
    }

    public static void fill(int[] array, int value) {
        Arrays.fill(array, value);
    }

    public static void fill(long[] array, long value) {
        Arrays.fill(array, value);
    }

    public static void fill(byte[] array, byte value) {
        Arrays.fill(array, value);
    }

    /** The index of the first element equal to value, or -1. */
    public static int indexOf(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** Searches from fromIndex (inclusive) to toIndex (exclusive); -1 if value is not there. */
    public static int indexOf(byte[] array, int fromIndex, int toIndex, byte value) {
        for (int i = fromIndex; i < toIndex; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static <T> boolean contains(T[] array, T value) {
        for (T item : array) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
