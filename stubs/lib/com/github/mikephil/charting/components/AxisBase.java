// Stand-in for MPAndroidChart (not served here): axis range, label values and line settings.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase extends ComponentBase {
    public float[] mEntries = new float[0];
    public int mEntryCount;
    public float mAxisMinimum, mAxisMaximum = 1f;
    protected boolean mDrawGridLines = true, mDrawAxisLine = true, mDrawLabels = true, mCustomMin, mCustomMax;
    protected int mAxisLineColor = Color.GRAY;
    protected float mAxisLineWidth = 1f;

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }

    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }

    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }

    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }

    public boolean isDrawLabelsEnabled() { return mDrawLabels; }

    public void setAxisMinValue(float min) { mCustomMin = true; mAxisMinimum = min; }

    public void setAxisMaxValue(float max) { mCustomMax = true; mAxisMaximum = max; }

    public void setAxisLineColor(int color) { mAxisLineColor = color; }

    public int getAxisLineColor() { return mAxisLineColor; }

    public float getAxisLineWidth() { return mAxisLineWidth; }

    public String getFormattedLabel(int index) {
        if (index < 0 || index >= mEntryCount) return "";
        float v = mEntries[index];
        return v == (int) v ? String.valueOf((int) v) : String.valueOf(v);
    }

    /** Takes the data range (unless min/max were set) and puts labels at round steps, about five of them. */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomMin) mAxisMinimum = dataMin;
        if (!mCustomMax) mAxisMaximum = dataMax;
        // Unlike MPAndroidChart, which widens an empty range by one on each side and adds axis
        // spacing, this stub only raises the maximum by one, and it fills the label entries here
        // rather than in the axis renderer.
        if (mAxisMaximum <= mAxisMinimum) mAxisMaximum = mAxisMinimum + 1f;
        double raw = (mAxisMaximum - mAxisMinimum) / 5.0, mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.ceil(raw / mag) * mag, first = Math.ceil(mAxisMinimum / step) * step;
        mEntries = new float[(int) ((mAxisMaximum - first) / step) + 1];
        mEntryCount = 0;
        for (double v = first; v <= mAxisMaximum && mEntryCount < mEntries.length; v += step) {
            mEntries[mEntryCount++] = (float) v;
        }
    }
}
