/*
 * Bar chart renderer that draws single-colour data sets as rounded rectangles, keeps plain
 * rectangles for data sets with several colours, and draws highlights as rounded rectangles. Value
 * labels may span several lines. drawDataSet fills the data set's buffer with four floats per bar
 * (left, top, right, bottom), converted to pixels, and drawValues later reads that same buffer to
 * place labels. The corner radius comes from setRadius.
 */
package com.dalvofen.periodcalendar.ui.chart;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class RoundedBarChartRenderer extends com.github.mikephil.charting.renderer.BarChartRenderer {
    /**
     * Corner radius in pixels, used for both the x and y radius; the default 0 gives square
     * corners.
     */
    private float radius;

    public RoundedBarChartRenderer(com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider chart, com.github.mikephil.charting.animation.ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public void drawValues(Canvas c) {
        List<com.github.mikephil.charting.interfaces.datasets.IBarDataSet> dataSets = mChart.getBarData().getDataSets();
        // Gap between a bar and its value; at a density of 2.0 this is 9 px.
        final float valueOffsetPlus = Utils.convertDpToPixel(4.5f);
        float posOffset;
        boolean drawValueAboveBar = mChart.isDrawValueAboveBarEnabled();
        for (int i = 0; i < mChart.getBarData().getDataSetCount(); i++) {
            com.github.mikephil.charting.interfaces.datasets.IBarDataSet dataSet = dataSets.get(i);
            if (!dataSet.isDrawValuesEnabled() || dataSet.getEntryCount() == 0) {
                continue;
            }
            // apply the text-styling defined by the DataSet
            applyValueTextStyle(dataSet);
            final float halfTextHeight = Utils.calcTextHeight(mValuePaint, "8");
            // Above-bar mode moves the text up by the gap; otherwise it moves down by the text
            // height plus the gap. The base y is the buffer's bottom edge (index j + 3).
            posOffset = (drawValueAboveBar ? -valueOffsetPlus : halfTextHeight + valueOffsetPlus);
            com.github.mikephil.charting.buffer.BarBuffer buffer = this.mBarBuffers[i];
            // The animation phase limits how many bars are labelled: with 10 bars (40 floats) and
            // phaseX 0.5, j stays below 20, so only the first 5 bars get labels.
            for (int j = 0; j < buffer.buffer.length * mAnimator.getPhaseX(); j += 4) {
                // Horizontal centre of the bar: a left edge of 100 and a right edge of 140 give x
                // = 120.
                final float x = (buffer.buffer[j] + buffer.buffer[j + 2]) / 2f;
                final float y = buffer.buffer[j + 3] + posOffset;
                // Stops at the first bar whose centre is past the content's right edge; later bars
                // are not examined.
                if (!mViewPortHandler.isInBoundsRight(x)) {
                    break;
                }
                // Dividing the buffer offset by 4 gives the entry index.
                BarEntry entry = dataSet.getEntryForIndex(j / 4);
                drawValue(c, dataSet.getValueFormatter(), entry.getY(), entry, i, x, y, dataSet.getValueTextColor(j / 4));
            }
        }
    }

    public void drawValue(Canvas c, ValueFormatter formatter, float value, Entry entry, int dataSetIndex, float x, float y, int color) {
        mValuePaint.setColor(color);
        // multi-line values are drawn one line below the other
        String lines[] = formatter.getFormattedValue(value, entry, dataSetIndex, mViewPortHandler).split("\n");
        for (String line : lines) {
            c.drawText(line, x, y, mValuePaint);
            // Each following line moves down by the font's line height; ascent is negative, so
            // descent minus ascent is positive.
            y += mValuePaint.descent() - mValuePaint.ascent();
        }
    }

    @Override
    protected void drawDataSet(Canvas c, com.github.mikephil.charting.interfaces.datasets.IBarDataSet dataSet, int index) {

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        mShadowPaint.setColor(dataSet.getBarShadowColor());
        mBarBorderPaint.setColor(dataSet.getBarBorderColor());
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

        // A border is drawn only when its width is positive.
        final boolean drawBorder = dataSet.getBarBorderWidth() > 0f;

        final float phaseX = mAnimator.getPhaseX();
        final float phaseY = mAnimator.getPhaseY();

        com.github.mikephil.charting.buffer.BarBuffer buffer = this.mBarBuffers[index];
        // The buffer is filled with bar rectangles in value space, scaled by the animation phases,
        // then converted in place to pixels.
        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());
        buffer.feed(dataSet);
        trans.pointValuesToPixel(buffer.buffer);

        // draw the bar shadow before the values
        if (mChart.isDrawBarShadowEnabled()) {
            for (int j = 0; j < buffer.size(); j += 4) {
                // Bars whose right edge is left of the content are skipped, and the loop stops at
                // the first bar whose left edge is past the right edge.
                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) {
                    continue;
                }
                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j])) {
                    break;
                }
                // The shadow covers the bar's full width over the whole content height.
                c.drawRect(buffer.buffer[j], mViewPortHandler.contentTop(), buffer.buffer[j + 2], mViewPortHandler.contentBottom(), mShadowPaint);
            }
        }

        // Multiple colors: plain rectangles
        if (dataSet.getColors().size() > 1) {
            for (int j = 0; j < buffer.size(); j += 4) {
                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) continue;
                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j])) {
                    return;
                }

                // Each bar takes its own colour from the data set, indexed by j / 4.
                mRenderPaint.setColor(dataSet.getColor(j / 4));
                c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], mRenderPaint);

                if (drawBorder)
                    c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], mBarBorderPaint);
            }

        } else {
            // Single color: rounded rectangles
            mRenderPaint.setColor(dataSet.getColor());
            for (int j = 0; j < buffer.size(); j += 4) {
                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) continue;
                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j])) {
                    return;
                }

                RectF rect = new RectF(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3]);

                // With radius 0 this draws the same shape as a plain rectangle; the border below
                // reuses the rectangle and radius, so it outlines the rounded fill.
                c.drawRoundRect(rect, radius, radius, mRenderPaint);

                if (drawBorder) {
                    c.drawRoundRect(rect, radius, radius, mBarBorderPaint);
                }
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, com.github.mikephil.charting.highlight.Highlight[] indices) {

        com.github.mikephil.charting.data.BarData barData = mChart.getBarData();

        for (com.github.mikephil.charting.highlight.Highlight high : indices) {

            com.github.mikephil.charting.interfaces.datasets.IBarDataSet set = barData.getDataSetByIndex(high.getDataSetIndex());

            if (set == null || !set.isHighlightEnabled())
                continue;

            BarEntry e = set.getEntryForXPos(high.getX());

            if (!isInBoundsX(e, set))
                continue;

            Transformer trans = mChart.getTransformer(set.getAxisDependency());

            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());

            // A stack segment is highlighted only when the highlight has a valid stack index and
            // the entry is stacked.
            final boolean isStack = high.getStackIndex() >= 0 && e.isStacked();

            float barWidth = barData.getBarWidth();

            float x, y;

            if (isStack) {

                if (mChart.isHighlightFullBarEnabled()) {

                    // Here x and y hold the two value bounds of the whole bar, not screen
                    // coordinates.
                    x = e.getPositiveSum();
                    y = -e.getNegativeSum();

                } else {

                    // Only the selected stack segment's value range is highlighted.
                    com.github.mikephil.charting.highlight.Range range = e.getRanges()[high.getStackIndex()];

                    x = range.from;
                    y = range.to;
                }

            } else {
                // A plain bar is highlighted from its value down to 0.
                x = e.getY();
                y = 0f;
            }

            // Fills mBarRect in pixels, spanning half the bar width on each side of the entry's x;
            // a bar width of 0.8 gives 0.4 on each side.
            prepareBarHighlight(e.getX(), x, y, barWidth / 2f, trans);

            setHighlightDrawPos(high, mBarRect);

            // The highlight uses the same corner radius as the bars it covers.
            c.drawRoundRect(mBarRect, radius, radius, mHighlightPaint);
        }
    }
}
