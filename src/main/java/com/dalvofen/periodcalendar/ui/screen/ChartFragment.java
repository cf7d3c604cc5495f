package com.dalvofen.periodcalendar.ui.screen;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvofen.periodcalendar.model.CycleClass;
import com.dalvofen.periodcalendar.ui.chart.AxisLinesRenderer;
import com.dalvofen.periodcalendar.ui.chart.RoundedBarChartRenderer;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.github.mikephil.charting.charts.BarChart;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart of past cycle durations, built only from the arguments set in newInstance.
 */
public class ChartFragment extends android.support.v4.b.l {

    public static final String TAG = ChartFragment.class.getSimpleName();

    private static final String ARG_PARAM_LIST = "paramList";
    private static final String ARG_PARAM_IS_EMPTY = "paramIsEmpty";
    private static final String ARG_PARAM_AVERAGE = "paramAverage";

    private List<CycleClass> cycles;
    private BarChart barChart;
    private TextView daysText, startDateText;
    private TextView yearText;
    private int cornerRadius;
    private int textSize;
    private int monthTextSize;

    private AxisLinesRenderer yAxisRenderer;

    /**
     * isEmpty takes priority: when it is true the list argument is never read.
     */
    public static ChartFragment newInstance(ArrayList<CycleClass> cycles,
                                            boolean isEmpty,
                                            int average) {
        ChartFragment fragment = new ChartFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM_LIST, cycles);
        args.putBoolean(ARG_PARAM_IS_EMPTY, isEmpty);
        args.putInt(ARG_PARAM_AVERAGE, average);
        fragment.g(args);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater,
                  final ViewGroup container,
                  Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_chart, container, false);
        yearText = (TextView) rootView.findViewById(R.id.chart_year);
        daysText = (TextView) rootView.findViewById(R.id.chart_count_days);
        startDateText = (TextView) rootView.findViewById(R.id.chart_start_data);

        cornerRadius = n().getInteger(R.integer.chart_round_corner);
        textSize = n().getInteger(R.integer.chart_text_size);
        monthTextSize = n().getInteger(R.integer.month_text_size);

        barChart = (BarChart) rootView.findViewById(R.id.chart_bar_chart);
        barChart.setDrawGridBackground(false);
        barChart.setDescription("");
        barChart.setDrawBarShadow(false);
        barChart.setScaleEnabled(false);

        RoundedBarChartRenderer renderer = new RoundedBarChartRenderer(barChart,
                barChart.getAnimator(),
                barChart.getViewPortHandler());
        // API 21 and later use a fixed radius of 40; older devices take the chart_round_corner
        // integer.
        if (Build.VERSION.SDK_INT >= 21) {
            renderer.setRadius(40f);
        } else {
            renderer.setRadius(cornerRadius);
        }
        barChart.setRenderer(renderer);

        barChart.setExtraBottomOffset(30f);
        barChart.getAxisRight().d(false);
        barChart.setDrawValueAboveBar(false);
        barChart.getLegend().d(false);

        com.github.mikephil.charting.c.g leftAxis = barChart.getAxisLeft();
        leftAxis.a(-0.1f);
        leftAxis.b(false);
        leftAxis.a(false);
        leftAxis.c(n().getColor(R.color.secondaryChartColor));
        leftAxis.a(n().getColor(R.color.secondaryChartColor));
        leftAxis.c(10f);
        Typeface yFont = Typeface.createFromAsset(m().getAssets(), "fonts/gotham/GothaProReg.otf");
        leftAxis.a(yFont);

        com.github.mikephil.charting.c.f xAxis = barChart.getXAxis();
        xAxis.a(com.github.mikephil.charting.c.f.a_2.BOTTOM);
        xAxis.a(false);
        xAxis.c(false);
        xAxis.a(-15f);
        xAxis.b(370f);
        xAxis.c((float) textSize);
        xAxis.a(n().getColor(R.color.secondaryChartColor));
        xAxis.a(yFont);

        yAxisRenderer = new AxisLinesRenderer(barChart.getViewPortHandler(),
                leftAxis,
                barChart.a(com.github.mikephil.charting.c.g.a_2.LEFT));

        // The dashed line marks the average passed in; buildChartData sets the solid line to the
        // longest cycle.
        yAxisRenderer.setDashedLineValue(i().getInt(ARG_PARAM_AVERAGE));

        barChart.setRendererLeftYAxis(yAxisRenderer);

        // Shows the no-data layout and a "-- days" placeholder instead of bars.
        boolean isEmpty = i().getBoolean(ARG_PARAM_IS_EMPTY);
        if (isEmpty) {
            barChart.setNoDataText("");
            barChart.setNoDataTextDescription("");
            LinearLayout noDataLayout = (LinearLayout) rootView.findViewById(R.id.chart_no_data);
            noDataLayout.setVisibility(View.VISIBLE);

            daysText.setText("-- " + a(R.string.days));
        } else {
            cycles = i().getParcelableArrayList(ARG_PARAM_LIST);
            // A null or empty list with isEmpty false leaves the chart with no data, no selection
            // listener and an unchanged year label.
            if (cycles != null && cycles.size() > 0) {
                // Years come from the first and last list entries. A shared year prints once;
                // otherwise the label reads "start - end" in list order.
                String yearStart = String.valueOf(cycles.get(0).day.getYear());
                String yearEnd = String.valueOf(cycles.get(cycles.size() - 1).day.getYear());
                String yearText = yearStart.equals(yearEnd) ? yearStart : yearStart + " - " + yearEnd;
                this.yearText.setText(yearText);

                com.github.mikephil.charting.d.a_2 data = buildChartData();
                barChart.setData(data);
                barChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.h.d_2() {
                    @Override
                    public void a(com.github.mikephil.charting.d.j e,
                                  com.github.mikephil.charting.f.c_2 highlight) {
                        // The cast holds because buildChartData attaches each CycleClass to its
                        // entry.
                        CycleClass cycle = (CycleClass) e.g();
                        daysText.setText(cycle.duration + " "
                                + ChartFragment.this.a(R.string.days));
                        String cycleStartString = DateUtil.formatDayDotted(cycle.day);
                        startDateText.setText(ChartFragment.this.a(R.string.cycle_start) + " "
                                + cycleStartString);
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                                "statistics",
                                "tap_cycle",
                                "statistics-main-tap_cycle-2"
                        ));
                    }

                    @Override
                    public void a() {
                        daysText.setText("");
                        startDateText.setText("");
                    }
                });
            }
        }

        return rootView;
    }

    protected com.github.mikephil.charting.d.a_2 buildChartData() {

        com.github.mikephil.charting.d.a_2 chartData = new com.github.mikephil.charting.d.a_2();

        ArrayList<com.github.mikephil.charting.d.c_2> entries = new ArrayList<>();
        if (cycles == null || cycles.isEmpty()) {
            return chartData;
        }

        // Bars sit 40 apart at 0, 40, 80 and so on, so a tenth cycle lands at 360.
        int max = 0;
        int localOffset = 0;
        for (CycleClass cycle : cycles) {
            if (cycle.duration > max) max = cycle.duration;
            entries.add(new com.github.mikephil.charting.d.c_2(localOffset, cycle.duration, cycle));
            localOffset = localOffset + 40;
        }

        com.github.mikephil.charting.d.b_2 dataSet = new com.github.mikephil.charting.d.b_2(entries, "Cycle");
        dataSet.c(n().getColor(R.color.primaryChartColor));
        dataSet.a(n().getColor(R.color.secondaryChartColor));
        chartData.a(dataSet);
        chartData.a(20f);
        chartData.a(true);
        chartData.b((float) monthTextSize);
        chartData.b(n().getColor(R.color.secondaryChartColor));
        Typeface font = Typeface.createFromAsset(m().getAssets(), "fonts/gotham/GothaProMed.otf");
        chartData.a(font);

        chartData.a(new CycleLabelFormatter());

        // Null only if this runs before onCreateView builds the renderer; in that case no solid
        // line is set for the longest cycle.
        if (yAxisRenderer != null) {
            yAxisRenderer.setSolidLineValue(max);
        }

        return chartData;
    }

    /**
     * Labels each bar with its cycle's start day and month instead of the numeric value.
     */
    private class CycleLabelFormatter implements com.github.mikephil.charting.e.e_2 {

        @Override
        public String a(float value, com.github.mikephil.charting.d.j entry, int dataSetIndex,
                        com.github.mikephil.charting.j.i viewPortHandler) {
            CycleClass cycle = (CycleClass) entry.g();
            return DateUtil.formatDayMonthShort(cycle.day);
        }
    }
}
