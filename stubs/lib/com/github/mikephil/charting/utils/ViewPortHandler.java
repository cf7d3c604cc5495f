// Stand-in for MPAndroidChart (not served here): the chart's content rectangle in pixels.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF mContentRect = new RectF();

    public void setContentRect(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, right, bottom);
    }

    public RectF getContentRect() { return mContentRect; }

    public float contentTop() { return mContentRect.top; }

    public float contentLeft() { return mContentRect.left; }

    public float contentRight() { return mContentRect.right; }

    public float contentBottom() { return mContentRect.bottom; }

    // a hundredth of a pixel of slack absorbs float rounding at the edges
    public boolean isInBoundsLeft(float x) { return x + 0.01f >= mContentRect.left; }

    /**
     * MPAndroidChart allows a full pixel of slack at both edges, and truncates x to hundredths
     * before the right-edge test.
     */
    public boolean isInBoundsRight(float x) { return x - 0.01f <= mContentRect.right; }
}
