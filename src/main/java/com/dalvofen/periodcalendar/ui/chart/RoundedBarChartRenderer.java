package com.dalvofen.periodcalendar.ui.chart;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.d.c_2;
import com.github.mikephil.charting.d.j;
import com.github.mikephil.charting.e.e_2;
import com.github.mikephil.charting.j.f;
import com.github.mikephil.charting.j.h;
import com.github.mikephil.charting.j.i;

import java.util.List;

/**
 * Draws single-colour bars and their highlights with rounded corners. radius starts at 0, so
 * corners stay square until setRadius is called.
 */
public class RoundedBarChartRenderer extends com.github.mikephil.charting.i.b_2 {
    private float radius;

    public RoundedBarChartRenderer(com.github.mikephil.charting.g.a.a_2 chart, com.github.mikephil.charting.a.a_2 animator, i viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public void a(Canvas c) {
        List<com.github.mikephil.charting.g.b.a_2> dataSets = a.getBarData().h();
        final float valueOffsetPlus = h.a(4.5f);
        float posOffset;
        boolean drawValueAboveBar = a.c();
        for (int i = 0; i < a.getBarData().c(); i++) {
            com.github.mikephil.charting.g.b.a_2 dataSet = dataSets.get(i);
            if (!dataSet.s() || dataSet.v() == 0) {
                continue;
            }
            // apply the text-styling defined by the DataSet
            a(dataSet);
            final float halfTextHeight = h.b(k, "8");
            posOffset = (drawValueAboveBar ? -valueOffsetPlus : halfTextHeight + valueOffsetPlus);
            com.github.mikephil.charting.b.b_2 buffer = this.c[i];
            for (int j = 0; j < buffer.b.length * g.b(); j += 4) {
                // Each bar takes four floats in the buffer (left, top, right, bottom), so the
                // label is centred between the side edges: edges at 100 and 140 give x = 120.
                final float x = (buffer.b[j] + buffer.b[j + 2]) / 2f;
                final float y = buffer.b[j + 3] + posOffset;
                if (!l.h(x)) {
                    break;
                }
                // j / 4 maps a buffer offset back to its entry index: offset 8 is entry 2.
                c_2 entry = dataSet.f(j / 4);
                float val = entry.b();
                drawValue(c, dataSet.o(), val, entry, i, x, y, dataSet.e(j / 4));
            }
        }
    }

    public void drawValue(Canvas c, e_2 formatter, float value, j entry, int dataSetIndex, float x, float y, int color) {
        k.setColor(color);
        // multi-line values are drawn one line below the other
        String lines[] = formatter.a(value, entry, dataSetIndex, l).split("\n");
        for (String line : lines) {
            c.drawText(line, x, y, k);
            // Each further line moves down by the full text height, which is descent minus ascent.
            y += k.descent() - k.ascent();
        }
    }

    @Override
    protected void a(Canvas c, com.github.mikephil.charting.g.b.a_2 dataSet, int index) {

        f trans = a.a(dataSet.u());

        d.setColor(dataSet.d());
        e.setColor(dataSet.f());
        e.setStrokeWidth(h.a(dataSet.e()));

        // A border is drawn only when its width is above zero.
        final boolean drawBorder = dataSet.e() > 0f;

        final float phaseX = g.b();
        final float phaseY = g.a();

        com.github.mikephil.charting.b.b_2 buffer = this.c[index];
        buffer.a(phaseX, phaseY);
        buffer.a(index);
        buffer.a(a.c(dataSet.u()));
        buffer.a(a.getBarData().a());
        buffer.a(dataSet);
        trans.a(buffer.b);

        // draw the bar shadow before the values
        if (a.d()) {
            for (int j = 0; j < buffer.b(); j += 4) {
                if (!l.g(buffer.b[j + 2])) {
                    continue;
                }
                if (!l.h(buffer.b[j])) {
                    break;
                }
                c.drawRect(buffer.b[j], l.e(), buffer.b[j + 2], l.h(), d);
            }
        }

        // Multiple colors: plain rectangles
        if (dataSet.j().size() > 1) {
            for (int j = 0; j < buffer.b(); j += 4) {
                if (!l.g(buffer.b[j + 2])) continue;
                if (!l.h(buffer.b[j])) {
                    // return ends drawing for the whole data set, not just this bar.
                    return;
                }

                // Each bar takes its own colour by entry index, which is why this branch cannot
                // share one paint setting.
                h_3.setColor(dataSet.b(j / 4));
                c.drawRect(buffer.b[j], buffer.b[j + 1], buffer.b[j + 2], buffer.b[j + 3], h_3);

                if (drawBorder)
                    c.drawRect(buffer.b[j], buffer.b[j + 1], buffer.b[j + 2], buffer.b[j + 3], e);
            }

        } else {
            // Single color: rounded rectangles
            h_3.setColor(dataSet.k());
            for (int j = 0; j < buffer.b(); j += 4) {
                if (!l.g(buffer.b[j + 2])) continue;
                if (!l.h(buffer.b[j])) {
                    return;
                }

                // These are the same four coordinates the multi-colour branch passes to drawRect.
                RectF rect = new RectF(buffer.b[j], buffer.b[j + 1], buffer.b[j + 2], buffer.b[j + 3]);

                // The same radius is used on both axes, so the corners are circular arcs.
                c.drawRoundRect(rect, radius, radius, h_3);

                if (drawBorder) {
                    // The border reuses the rounded rect, so the outline follows the rounded fill.
                    c.drawRoundRect(rect, radius, radius, e);
                }
            }
        }
    }

    @Override
    public void a(Canvas c, com.github.mikephil.charting.f.c_2[] indices) {

        com.github.mikephil.charting.d.a_2 barData = a.getBarData();

        for (com.github.mikephil.charting.f.c_2 high : indices) {

            com.github.mikephil.charting.g.b.a_2 set = barData.a(high.d());

            if (set == null || !set.n())
                continue;

            c_2 e = set.b(high.a());

            if (!a(e, set))
                continue;

            f trans = a.a(set.u());

            i.setColor(set.i());
            i.setAlpha(set.g());

            // A highlight is treated as stacked only if it has a stack index of 0 or more and the
            // entry itself is stacked.
            final boolean isStack = (high.e() >= 0 && e.d()) ? true : false;

            float barWidth = barData.a();

            float x, y;

            if (isStack) {

                if (a.e()) {

                    x = e.e();
                    y = -e.f();

                } else {

                    com.github.mikephil.charting.f.f range = e.c()[high.e()];

                    x = range.a;
                    y = range.b;
                }

            } else {
                x = e.b();
                y = 0f;
            }

            // Half the bar width is passed so the highlight rectangle matches the drawn bar width.
            a(e.h(), x, y, barWidth / 2f, trans);

            a(high, b);

            // The highlight uses the same radius so it covers the rounded bar exactly.
            c.drawRoundRect(b, radius, radius, i);
        }
    }
}
