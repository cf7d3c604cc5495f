// Stand-in for MPAndroidChart (not served here): the value span of one bar segment.
package com.github.mikephil.charting.highlight;

/**
 * MPAndroidChart's Range also has contains, isLarger and isSmaller.
 */
public final class Range {
    public final float from, to;

    public Range(float from, float to) {
        this.from = from;
        this.to = to;
    }
}
