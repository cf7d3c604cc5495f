// Stand-in for MPAndroidChart (not served here): a y axis on the left or right side.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    protected final AxisDependency mAxisDependency;
    protected boolean mDrawTopYLabelEntry = true;

    public YAxis(AxisDependency side) { mAxisDependency = side; }

    public AxisDependency getAxisDependency() { return mAxisDependency; }

    public boolean isDrawTopYLabelEntryEnabled() { return mDrawTopYLabelEntry; }
}
