// Stand-in for MPAndroidChart (not served here): one (x, y) value with attached data.
package com.github.mikephil.charting.data;

public class Entry {
    /**
     * Fixed once built here, while MPAndroidChart's Entry also has setX and setY.
     */
    private final float mX, mY;
    private final Object mData;

    public Entry(float x, float y, Object data) {
        mX = x;
        mY = y;
        mData = data;
    }

    public float getX() { return mX; }

    public float getY() { return mY; }

    public Object getData() { return mData; }
}
