// Stand-in for MPAndroidChart (not served here): a list of bar entries with their style.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.Collections;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> mEntries;
    private final String mLabel;
    /**
     * Data sets start with one dark grey colour here; MPAndroidChart's data sets start with
     * rgb(140, 234, 255).
     */
    private List<Integer> mColors = Collections.singletonList(Color.DKGRAY);
    /**
     * MPAndroidChart starts bar data sets with a highlight colour of rgb(255, 187, 115), not
     * black.
     */
    private int mHighLightColor = Color.BLACK, mValueTextColor = Color.BLACK;
    private float mValueTextSize = Utils.convertDpToPixel(10f);
    private Typeface mValueTypeface;
    private ValueFormatter mValueFormatter;
    private boolean mDrawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    public void setColor(int color) { mColors = Collections.singletonList(color); }

    public void setHighLightColor(int color) { mHighLightColor = color; }

    // Shadow, border, highlight alpha, highlighting and axis side keep these defaults: the app sets none of them.
    public int getBarShadowColor() { return Color.LTGRAY; }

    public float getBarBorderWidth() { return 0f; }

    public int getBarBorderColor() { return Color.BLACK; }

    /**
     * MPAndroidChart's BarDataSet starts with a highlight alpha of 120 and a shadow colour of
     * rgb(215, 215, 215), not the 100 and light grey fixed here.
     */
    public int getHighLightAlpha() { return 100; }

    public boolean isHighlightEnabled() { return true; }

    public YAxis.AxisDependency getAxisDependency() { return YAxis.AxisDependency.LEFT; }

    public int getHighLightColor() { return mHighLightColor; }

    public List<Integer> getColors() { return mColors; }

    public int getColor() { return mColors.get(0); }

    public int getColor(int index) { return mColors.get(index % mColors.size()); }

    public int getValueTextColor(int index) { return mValueTextColor; }

    public BarEntry getEntryForIndex(int index) { return mEntries.get(index); }

    /** The entry whose x is closest to the given x, null if there is none. */
    public BarEntry getEntryForXPos(float x) {
        BarEntry best = null;
        for (BarEntry e : mEntries) {
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) best = e;
        }
        return best;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter != null ? mValueFormatter : (value, entry, dataSetIndex, viewPortHandler) -> String.valueOf(value);
    }

    public boolean isDrawValuesEnabled() { return mDrawValues; }

    public int getEntryCount() { return mEntries.size(); }

    public String getLabel() { return mLabel; }

    public Typeface getValueTypeface() { return mValueTypeface; }

    public float getValueTextSize() { return mValueTextSize; }

    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    public void setValueTextSize(float size) { mValueTextSize = Utils.convertDpToPixel(size); }

    public void setValueTextColor(int color) { mValueTextColor = color; }

    public void setValueTypeface(Typeface tf) { mValueTypeface = tf; }

    public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }
}
