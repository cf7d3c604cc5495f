// Stand-in for MPAndroidChart (not served here): a bar data set as renderers and BarData see it.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * MPAndroidChart's IBarDataSet also has stack queries such as isStacked and getStackSize, which
 * are absent here.
 */
public interface IBarDataSet {
    int getBarShadowColor();

    float getBarBorderWidth();

    int getBarBorderColor();

    int getHighLightAlpha();

    int getHighLightColor();

    List<Integer> getColors();

    int getColor();

    int getColor(int index);

    int getValueTextColor(int index);

    BarEntry getEntryForIndex(int index);

    BarEntry getEntryForXPos(float x);

    boolean isHighlightEnabled();

    ValueFormatter getValueFormatter();

    boolean isDrawValuesEnabled();

    YAxis.AxisDependency getAxisDependency();

    int getEntryCount();

    String getLabel();

    Typeface getValueTypeface();

    float getValueTextSize();

    void setDrawValues(boolean enabled);

    void setValueTextSize(float size);

    void setValueTextColor(int color);

    void setValueTypeface(Typeface tf);

    void setValueFormatter(ValueFormatter formatter);
}
