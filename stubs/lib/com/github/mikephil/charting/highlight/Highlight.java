// Stand-in for MPAndroidChart (not served here): a selected bar (x value, data set, stack segment or -1).
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float mX;
    private final int mDataSetIndex, mStackIndex;
    private float mDrawX, mDrawY;

    public Highlight(float x, int dataSetIndex, int stackIndex) {
        mX = x;
        mDataSetIndex = dataSetIndex;
        mStackIndex = stackIndex;
    }

    public float getX() { return mX; }

    public int getDataSetIndex() { return mDataSetIndex; }

    public int getStackIndex() { return mStackIndex; }

    /** Pixel position where the highlighted bar was drawn (top centre). */
    public void setDraw(float x, float y) {
        // Stored with no getter here, while MPAndroidChart's Highlight also offers getDrawX and
        // getDrawY.
        mDrawX = x;
        mDrawY = y;
    }
}
