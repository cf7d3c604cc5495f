// Stand-in for MPAndroidChart (not served here): the data sets of a bar chart and their shared settings.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarData {
    private final List<IBarDataSet> mDataSets = new ArrayList<>();
    /**
     * The bar width starts at 0.8 here, where MPAndroidChart's BarData starts at 0.85.
     */
    private float mBarWidth = 0.8f;

    public void addDataSet(IBarDataSet set) { mDataSets.add(set); }

    public void setBarWidth(float width) { mBarWidth = width; }

    public float getBarWidth() { return mBarWidth; }

    public void setDrawValues(boolean enabled) { for (IBarDataSet s : mDataSets) s.setDrawValues(enabled); }

    public void setValueTextSize(float size) { for (IBarDataSet s : mDataSets) s.setValueTextSize(size); }

    public void setValueTextColor(int color) { for (IBarDataSet s : mDataSets) s.setValueTextColor(color); }

    public void setValueTypeface(Typeface tf) { for (IBarDataSet s : mDataSets) s.setValueTypeface(tf); }

    public void setValueFormatter(ValueFormatter f) { for (IBarDataSet s : mDataSets) s.setValueFormatter(f); }

    public IBarDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public int getDataSetCount() { return mDataSets.size(); }

    public List<IBarDataSet> getDataSets() { return mDataSets; }

    public int getEntryCount() {
        int n = 0;
        for (IBarDataSet s : mDataSets) n += s.getEntryCount();
        return n;
    }
}
