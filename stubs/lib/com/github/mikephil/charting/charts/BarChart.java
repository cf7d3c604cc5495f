// Stand-in for MPAndroidChart (not served here): a View that lays out, draws and highlights a BarData.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.Range;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View implements BarDataProvider {
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final ChartAnimator mAnimator = new ChartAnimator();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(AxisDependency.LEFT), mAxisRight = new YAxis(AxisDependency.RIGHT);
    private final Legend mLegend = new Legend();
    private final Transformer mLeftTrans = new Transformer(mViewPortHandler), mRightTrans = new Transformer(mViewPortHandler);
    private YAxisRenderer mRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftTrans);
    private final YAxisRenderer mRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightTrans);
    private BarChartRenderer mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData mData;
    private Highlight[] mHighlighted;
    private OnChartValueSelectedListener mListener;
    private String mDescription = "", mNoDataText = "No chart data", mNoDataTextDescription = "";
    private boolean mDrawGridBackground = true, mDrawBarShadow, mDrawValueAboveBar = true;
    private float mExtraBottomOffset;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        mData = data;
        mHighlighted = null;
        invalidate();
    }

    public BarData getBarData() { return mData; }

    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    public void setDescription(String description) { mDescription = description; }

    public void setNoDataText(String text) { mNoDataText = text; }

    public void setNoDataTextDescription(String text) { mNoDataTextDescription = text; }

    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }

    public boolean isDrawBarShadowEnabled() { return mDrawBarShadow; }

    public void setDrawValueAboveBar(boolean enabled) { mDrawValueAboveBar = enabled; }

    public boolean isDrawValueAboveBarEnabled() { return mDrawValueAboveBar; }

    // This stand-in never zooms, so scaling is off whatever is asked.
    public void setScaleEnabled(boolean enabled) {
    }

    /** Extra space under the content, in dp. */
    public void setExtraBottomOffset(float offset) { mExtraBottomOffset = offset; }

    public ChartAnimator getAnimator() { return mAnimator; }

    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public Legend getLegend() { return mLegend; }

    public void setRenderer(BarChartRenderer renderer) { mRenderer = renderer; }

    public void setRendererLeftYAxis(YAxisRenderer renderer) { mRendererLeft = renderer; }

    public Transformer getTransformer(AxisDependency axis) { return axis == AxisDependency.LEFT ? mLeftTrans : mRightTrans; }

    // Neither axis can be inverted nor a full stack highlighted here: the app asks for neither.
    public boolean isInverted(AxisDependency axis) { return false; }

    public boolean isHighlightFullBarEnabled() { return false; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mListener = l; }

    private Paint style(ComponentBase c) {
        mPaint.setTypeface(c.getTypeface());
        mPaint.setTextSize(c.getTextSize());
        mPaint.setColor(c.getTextColor());
        return mPaint;
    }

    private float labelWidth(YAxis axis) {
        float w = 0f;
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return w;
        style(axis);
        for (int i = 0; i < axis.mEntryCount; i++) w = Math.max(w, mPaint.measureText(axis.getFormattedLabel(i)));
        return w + Utils.convertDpToPixel(10f);
    }

    @Override
    protected void onDraw(Canvas c) {
        float pad = Utils.convertDpToPixel(10f), w = getWidth(), h = getHeight();
        if (mData == null || mData.getEntryCount() == 0) {
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(Utils.convertDpToPixel(12f));
            mPaint.setColor(Color.GRAY);
            c.drawText(mNoDataText, w / 2f, h / 2f, mPaint);
            c.drawText(mNoDataTextDescription, w / 2f, h / 2f + mPaint.getTextSize() * 1.5f, mPaint);
            return;
        }
        // ranges: bars are barWidth wide and reach from 0 to their value, with 10% room beyond the longest
        float half = mData.getBarWidth() / 2f, xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = 0f;
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX() - half);
                xMax = Math.max(xMax, e.getX() + half);
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        float space = (yMax - yMin) * 0.1f;
        mXAxis.calculate(xMin, xMax);
        mAxisLeft.calculate(yMin < 0f ? yMin - space : 0f, yMax + space);
        mAxisRight.calculate(yMin < 0f ? yMin - space : 0f, yMax + space);

        // content rectangle: room for y labels at the sides, x labels, extra offset and legend below
        float top = pad, bottom = pad + Utils.convertDpToPixel(mExtraBottomOffset);
        float xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? style(mXAxis).getTextSize() + pad : 0f;
        if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom += xLabels; else top += xLabels;
        if (mLegend.isEnabled()) bottom += mLegend.getTextSize() + pad;
        mViewPortHandler.setContentRect(pad + labelWidth(mAxisLeft), top, w - pad - labelWidth(mAxisRight), h - bottom);
        mLeftTrans.setRange(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum, mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mRightTrans.setRange(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum, mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);

        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(236, 236, 236));
            c.drawRect(mViewPortHandler.getContentRect(), mPaint);
        }
        float[] xs = new float[mXAxis.mEntryCount * 2];
        for (int i = 0; i < mXAxis.mEntryCount; i++) xs[i * 2] = mXAxis.mEntries[i];
        mLeftTrans.pointValuesToPixel(xs);
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            mPaint.setColor(Color.LTGRAY);
            for (int i = 0; i < xs.length; i += 2) {
                c.drawLine(xs[i], mViewPortHandler.contentTop(), xs[i], mViewPortHandler.contentBottom(), mPaint);
            }
        }
        if (mAxisLeft.isEnabled()) mRendererLeft.renderGridLines(c);
        if (mAxisRight.isEnabled()) mRendererRight.renderGridLines(c);

        c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        mRenderer.drawData(c);
        c.restore();

        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float xLineY = xBottom ? mViewPortHandler.contentBottom() : mViewPortHandler.contentTop();
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            mPaint.setStrokeWidth(mXAxis.getAxisLineWidth());
            c.drawLine(mViewPortHandler.contentLeft(), xLineY, mViewPortHandler.contentRight(), xLineY, mPaint);
        }
        if (mAxisLeft.isEnabled()) mRendererLeft.renderAxisLine(c);
        if (mAxisRight.isEnabled()) mRendererRight.renderAxisLine(c);
        if (mHighlighted != null) mRenderer.drawHighlighted(c, mHighlighted);
        mRenderer.drawValues(c);

        if (xLabels > 0f) {
            style(mXAxis).setTextAlign(Paint.Align.CENTER);
            float y = xBottom ? xLineY + pad / 2f + mPaint.getTextSize() : xLineY - pad / 2f;
            for (int i = 0; i < xs.length; i += 2) c.drawText(mXAxis.getFormattedLabel(i / 2), xs[i], y, mPaint);
        }
        if (mAxisLeft.isEnabled()) mRendererLeft.renderAxisLabels(c);
        if (mAxisRight.isEnabled()) mRendererRight.renderAxisLabels(c);
        if (mLegend.isEnabled()) {
            float x = pad, s = style(mLegend).getTextSize();
            mPaint.setTextAlign(Paint.Align.LEFT);
            for (IBarDataSet set : mData.getDataSets()) {
                mPaint.setColor(set.getColor());
                c.drawRect(x, h - pad - s, x + s, h - pad, mPaint);
                mPaint.setColor(mLegend.getTextColor());
                c.drawText(set.getLabel(), x + s * 1.5f, h - pad, mPaint);
                x += s * 2.5f + mPaint.measureText(set.getLabel());
            }
        }
        if (!mDescription.isEmpty()) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setTextSize(Utils.convertDpToPixel(9f));
            mPaint.setColor(Color.BLACK);
            c.drawText(mDescription, w - pad, h - pad, mPaint);
        }
    }

    /** A tap inside a bar selects it; a tap anywhere else clears the selection. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mData == null) return false;
        if (ev.getActionMasked() != MotionEvent.ACTION_UP) return true;
        Highlight hit = null;
        BarEntry hitEntry = null;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            float[] v = {ev.getX(), ev.getY()};
            getTransformer(set.getAxisDependency()).pixelsToValue(v);
            BarEntry e = set.getEntryForXPos(v[0]);
            if (e == null || !set.isHighlightEnabled() || Math.abs(e.getX() - v[0]) > mData.getBarWidth() / 2f) continue;
            Range[] ranges = e.getRanges();
            for (int k = 0; k < ranges.length; k++) {
                if (v[1] >= ranges[k].from && v[1] <= ranges[k].to) {
                    hit = new Highlight(e.getX(), i, e.isStacked() ? k : -1);
                    hitEntry = e;
                }
            }
        }
        // Tapping the bar that is already selected selects it again here; MPAndroidChart clears
        // the selection when a tap hits the bar that is already highlighted.
        mHighlighted = hit == null ? null : new Highlight[]{hit};
        if (mListener != null) {
            if (hit == null) mListener.onNothingSelected(); else mListener.onValueSelected(hitEntry, hit);
        }
        invalidate();
        return true;
    }
}
