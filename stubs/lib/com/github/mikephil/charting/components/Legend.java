// Stand-in for MPAndroidChart (not served here): the legend (one colour box and label a data set).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
