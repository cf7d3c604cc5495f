// Stand-in for MPAndroidChart (not served here): draws the bars, highlights and values of a bar chart.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer {
    protected final BarDataProvider mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final RectF mBarRect = new RectF();
    protected BarBuffer[] mBarBuffers = new BarBuffer[0];
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mShadowPaint = new Paint(),
            mBarBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mBarBorderPaint.setStyle(Paint.Style.STROKE);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    /** One buffer a data set (four floats an entry), then each set is drawn. */
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        mBarBuffers = new BarBuffer[data.getDataSetCount()];
        for (int i = 0; i < mBarBuffers.length; i++) {
            // Buffers are rebuilt on every draw here and sized for one segment per entry, while
            // MPAndroidChart makes them in initBuffers and multiplies by the stack size for
            // stacked sets.
            mBarBuffers[i] = new BarBuffer(data.getDataSetByIndex(i).getEntryCount() * 4);
            drawDataSet(c, data.getDataSetByIndex(i), i);
        }
    }

    /**
     * Draws only the filled bars here, while MPAndroidChart also draws shadows when
     * isDrawBarShadowEnabled, draws borders when the set's border width is above zero, and skips
     * bars outside the content rectangle.
     */
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(mAnimator.getPhaseX(), mAnimator.getPhaseY());
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());
        buffer.feed(dataSet);
        mChart.getTransformer(dataSet.getAxisDependency()).pointValuesToPixel(buffer.buffer);
        for (int j = 0; j < buffer.size(); j += 4) {
            mRenderPaint.setColor(dataSet.getColor(j / 4));
            c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], mRenderPaint);
        }
    }

    /** Each value just above the top of its bar, or just below it inside the bar. */
    public void drawValues(Canvas c) {
        boolean above = mChart.isDrawValueAboveBarEnabled();
        for (int i = 0; i < mBarBuffers.length; i++) {
            IBarDataSet set = mChart.getBarData().getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled()) continue;
            applyValueTextStyle(set);
            float[] b = mBarBuffers[i].buffer;
            for (int j = 0; j < mBarBuffers[i].size(); j += 4) {
                BarEntry e = set.getEntryForIndex(j / 4);
                mValuePaint.setColor(set.getValueTextColor(j / 4));
                // Every value sits at the bar's upper pixel edge whatever the sign of y, while
                // MPAndroidChart places a negative bar's value at its lower end and adds a small
                // offset.
                c.drawText(set.getValueFormatter().getFormattedValue(e.getY(), e, i, mViewPortHandler),
                        (b[j] + b[j + 2]) / 2f, Math.min(b[j + 1], b[j + 3])
                                - (above ? mValuePaint.descent() : mValuePaint.ascent()), mValuePaint);
            }
        }
    }

    public void drawHighlighted(Canvas c, Highlight[] indices) {
        for (Highlight high : indices) {
            IBarDataSet set = mChart.getBarData().getDataSetByIndex(high.getDataSetIndex());
            BarEntry e = set == null || !set.isHighlightEnabled() ? null : set.getEntryForXPos(high.getX());
            if (e == null || !isInBoundsX(e, set)) continue;
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());
            // Always spans y to zero here, while MPAndroidChart, for a stacked entry, uses the
            // range at the highlight's stack index, or the whole positive and negative sum when
            // full-bar highlighting is enabled.
            prepareBarHighlight(e.getX(), e.getY(), 0f, mChart.getBarData().getBarWidth() / 2f,
                    mChart.getTransformer(set.getAxisDependency()));
            setHighlightDrawPos(high, mBarRect);
            c.drawRect(mBarRect, mHighlightPaint);
        }
    }

    /** Puts the pixel rectangle of the bar at x from y1 to y2 into mBarRect. */
    protected void prepareBarHighlight(float x, float y1, float y2, float barWidthHalf, Transformer trans) {
        float[] p = {x - barWidthHalf, y1 * mAnimator.getPhaseY(), x + barWidthHalf, y2 * mAnimator.getPhaseY()};
        trans.pointValuesToPixel(p);
        mBarRect.set(p[0], p[1], p[2], p[3]);
        mBarRect.sort();
    }

    protected void setHighlightDrawPos(Highlight high, RectF bar) {
        high.setDraw(bar.centerX(), bar.top);
    }

    /** Whether the entry's x lies inside the content rectangle. */
    protected boolean isInBoundsX(BarEntry e, IBarDataSet set) {
        // A pixel test against the content edges here, while MPAndroidChart's isInBoundsX compares
        // the entry's index with the entry count times the x animation phase.
        float[] p = {e.getX(), 0f};
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
        return mViewPortHandler.isInBoundsLeft(p[0]) && mViewPortHandler.isInBoundsRight(p[0]);
    }

    protected void applyValueTextStyle(IBarDataSet set) {
        mValuePaint.setTypeface(set.getValueTypeface());
        mValuePaint.setTextSize(set.getValueTextSize());
    }
}
