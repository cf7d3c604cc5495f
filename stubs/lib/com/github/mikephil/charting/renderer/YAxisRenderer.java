// Stand-in for MPAndroidChart (not served here): draws a y axis's grid lines, line and labels.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final YAxis mYAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mAxisLinePaint = new Paint(),
            mGridPaint = new Paint();

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mYAxis = yAxis;
        mTrans = trans;
        // Grid lines stay light grey here, while MPAndroidChart takes their colour, width and dash
        // effect from the axis's grid settings.
        mGridPaint.setColor(Color.LTGRAY);
    }

    private boolean left() { return mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT; }

    /** Pixel positions of the label values, as x, y pairs. */
    private float[] positions() {
        float[] p = new float[mYAxis.mEntryCount * 2];
        for (int i = 0; i < mYAxis.mEntryCount; i++) p[i * 2 + 1] = mYAxis.mEntries[i];
        mTrans.pointValuesToPixel(p);
        return p;
    }

    public void renderGridLines(Canvas c) {
        if (!mYAxis.isDrawGridLinesEnabled()) return;
        float[] p = positions();
        for (int i = 1; i < p.length; i += 2) {
            c.drawLine(mViewPortHandler.contentLeft(), p[i], mViewPortHandler.contentRight(), p[i], mGridPaint);
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isDrawAxisLineEnabled()) return;
        mAxisLinePaint.setColor(mYAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mYAxis.getAxisLineWidth());
        float x = left() ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isDrawLabelsEnabled()) return;
        mAxisLabelPaint.setTypeface(mYAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.setColor(mYAxis.getTextColor());
        mAxisLabelPaint.setTextAlign(left() ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // Labels always sit outside the content with a fixed 5 dp gap, while MPAndroidChart uses
        // the axis's label position and offsets and draws nothing for a disabled axis.
        float gap = Utils.convertDpToPixel(5f);
        float x = left() ? mViewPortHandler.contentLeft() - gap : mViewPortHandler.contentRight() + gap;
        drawYLabels(c, x, positions(), Utils.calcTextHeight(mAxisLabelPaint, "8") / 2f);
    }

    /** Labels at fixedPosition (x) and the y of each position, shifted down by offset to centre them. */
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        int n = mYAxis.isDrawTopYLabelEntryEnabled() ? mYAxis.mEntryCount : mYAxis.mEntryCount - 1;
        for (int i = 0; i < n; i++) {
            c.drawText(mYAxis.getFormattedLabel(i), fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
        }
    }
}
