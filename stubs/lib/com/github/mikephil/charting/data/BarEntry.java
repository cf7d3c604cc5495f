// Stand-in for MPAndroidChart (not served here): a bar value; built from one value it is a stack of one segment.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Range;

public class BarEntry extends Entry {
    private final Range[] mRanges;

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
        // An entry built from one value gets one range from zero to y here, while MPAndroidChart
        // gives it null ranges.
        mRanges = new Range[]{new Range(Math.min(0f, y), Math.max(0f, y))};
    }

    public Range[] getRanges() { return mRanges; }

    public boolean isStacked() { return mRanges.length > 1; }

    public float getPositiveSum() { return Math.max(getY(), 0f); }

    public float getNegativeSum() { return Math.max(-getY(), 0f); }
}
