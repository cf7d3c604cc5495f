// Stand-in for MPAndroidChart (not served here): bar rectangles (left, top, right, bottom) of one data set.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarBuffer {
    public final float[] buffer;
    protected int mIndex, mDataSetIndex;
    protected float mPhaseX = 1f, mPhaseY = 1f, mBarWidth = 1f;
    protected boolean mInverted;

    public BarBuffer(int size) { buffer = new float[size]; }

    public void setPhases(float phaseX, float phaseY) { mPhaseX = phaseX; mPhaseY = phaseY; }

    public void setDataSet(int index) { mDataSetIndex = index; }

    public void setInverted(boolean inverted) { mInverted = inverted; }

    public void setBarWidth(float barWidth) { mBarWidth = barWidth; }

    public int size() { return mIndex; }

    /** Bars span x -/+ half the width and reach from 0 to y (scaled by the y phase), in value space. */
    public void feed(IBarDataSet set) {
        mIndex = 0;
        // Each entry becomes one rectangle from 0 to its y here, even when it is stacked;
        // MPAndroidChart's BarBuffer writes one rectangle per stack segment of a stacked entry.
        for (int i = 0; i < set.getEntryCount() * mPhaseX && mIndex + 4 <= buffer.length; i++) {
            BarEntry e = set.getEntryForIndex(i);
            float y = e.getY() * mPhaseY, top = Math.max(y, 0f), bottom = Math.min(y, 0f);
            buffer[mIndex++] = e.getX() - mBarWidth / 2f;
            buffer[mIndex++] = mInverted ? bottom : top;
            buffer[mIndex++] = e.getX() + mBarWidth / 2f;
            buffer[mIndex++] = mInverted ? top : bottom;
        }
    }
}
