// Stand-in for MPAndroidChart (not served here): maps values to pixels of the content rectangle and back.
package com.github.mikephil.charting.utils;

public class Transformer {
    private final ViewPortHandler mViewPortHandler;
    private float mXMin, mYMin, mScaleX = 1f, mScaleY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) { mViewPortHandler = viewPortHandler; }

    /** The value ranges shown across the content width and up its height. */
    public void setRange(float xMin, float xMax, float yMin, float yMax) {
        mXMin = xMin;
        mYMin = yMin;
        mScaleX = (mViewPortHandler.contentRight() - mViewPortHandler.contentLeft()) / (xMax - xMin);
        mScaleY = (mViewPortHandler.contentBottom() - mViewPortHandler.contentTop()) / (yMax - yMin);
    }

    /** x, y pairs in place. */
    public void pointValuesToPixel(float[] pts) {
        // A fixed linear map here, while MPAndroidChart's Transformer maps through matrices that
        // also carry zoom, pan and axis inversion.
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = mViewPortHandler.contentLeft() + (pts[i] - mXMin) * mScaleX;
            pts[i + 1] = mViewPortHandler.contentBottom() - (pts[i + 1] - mYMin) * mScaleY;
        }
    }

    public void pixelsToValue(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = mXMin + (pts[i] - mViewPortHandler.contentLeft()) / mScaleX;
            pts[i + 1] = mYMin + (mViewPortHandler.contentBottom() - pts[i + 1]) / mScaleY;
        }
    }
}
