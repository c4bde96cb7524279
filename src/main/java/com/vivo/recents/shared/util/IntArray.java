package com.vivo.recents.shared.util;

import java.util.Arrays;

/** A growable list of ints. */
public class IntArray {
    private int[] mValues = new int[10];
    private int mSize;

    public void add(int value) {
        if (mSize == mValues.length) {
            mValues = Arrays.copyOf(mValues, mSize * 2);
        }
        mValues[mSize++] = value;
    }

    /** The values joined with "," (for an SQL IN list). */
    public String toConcatString() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < mSize; i++) {
            b.append(i == 0 ? "" : ",").append(mValues[i]);
        }
        return b.toString();
    }
}
