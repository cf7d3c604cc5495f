/*
 * Y-axis renderer that, besides the normal axis line, draws two horizontal reference lines across
 * the chart's content area. The solid line uses the axis line colour and width, and the dashed
 * line is thin and white. The usual Y labels are replaced by integer labels at those two values.
 * Both values are set through the setters before drawing and start at 0.
 */
package com.dalvofen.periodcalendar.ui.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class AxisLinesRenderer extends YAxisRenderer {
    protected float dashedLineValue;

    protected float solidLineValue;

    public AxisLinesRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, yAxis, trans);
    }

    /**
     * Maps a y value to screen pixels through the axis transformer; x is fixed at 0 and only
     * pts[1] is read by callers.
     */
    private float[] toPixels(float value) {
        float[] pts = new float[2];

        pts[0] = 0;
        pts[1] = value;

        mTrans.pointValuesToPixel(pts);

        return pts;
    }

    public void setDashedLineValue(float value) {
        dashedLineValue = value;
    }

    @Override
    public void renderAxisLine(Canvas c) {

        super.renderAxisLine(c);

        // The solid line reuses the axis line paint, so it takes the axis line colour and width.
        mAxisLinePaint.setColor(mYAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mYAxis.getAxisLineWidth());

        float[] solidPixels = toPixels(solidLineValue);

        c.drawLine(
                mViewPortHandler.contentLeft(),
                solidPixels[1],
                mViewPortHandler.contentRight(),
                solidPixels[1],
                mAxisLinePaint);

        // Styling a copy keeps the dash effect and the other changes off mAxisLinePaint, which
        // also draws the axis line and the solid line.
        Paint tmpPaint = new Paint(mAxisLinePaint);
        tmpPaint.setAlpha(120);
        tmpPaint.setStrokeWidth(1f);
        tmpPaint.setColor(Color.WHITE);
        tmpPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Dashes 10 px long with 5 px gaps, starting at phase 0.
        float[] intervals = new float[]{10, 5};
        DashPathEffect dashPathEffect = new DashPathEffect(intervals, 0);
        tmpPaint.setPathEffect(dashPathEffect);

        float[] dashedPixels = toPixels(dashedLineValue);

        // The path spans the full content width at the dashed value's pixel y.
        Path path = new Path();
        path.moveTo(mViewPortHandler.contentLeft(), dashedPixels[1]);
        path.lineTo(mViewPortHandler.contentRight(), dashedPixels[1]);
        c.drawPath(path, tmpPaint);
    }

    @Override
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        // draw labels at the solid and dashed line values
        int to = mYAxis.mEntryCount - 1;
        mYAxis.getFormattedLabel(to);

        boolean dontSkipFirst = mYAxis.isDrawTopYLabelEntryEnabled();

        // Since to equals mEntryCount - 1, the second test is always false, so labels are drawn
        // only when top-label drawing is enabled.
        if (dontSkipFirst || to < mYAxis.mEntryCount - 1) {

            float[] solidPixels = toPixels(solidLineValue);
            // Only the two line values are labelled, truncated to int, so 27.8 shows as "27"; the
            // computed positions array is not used.
            c.drawText(String.valueOf((int) solidLineValue), fixedPosition, solidPixels[1] + offset, mAxisLabelPaint);
            float[] dashedPixels = toPixels(dashedLineValue);
            c.drawText(String.valueOf((int) dashedLineValue), fixedPosition, dashedPixels[1] + offset, mAxisLabelPaint);
        }
    }

    /**
     * For example, setSolidLineValue(28f) places the solid line and its label at 30.
     */
    public void setSolidLineValue(float value) {
        // the solid line is placed 2 units above the given value
        solidLineValue = 2f + value;
    }
}
