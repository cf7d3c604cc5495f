/*
 * Draws a cycle history as a bar chart: each cycle becomes one bar whose height is its duration,
 * spaced along a fixed x range and labelled with its start day and month. The list, an is-empty
 * flag and an average arrive through the arguments bundle built by newInstance. onCreateView
 * configures the chart and creates the y-axis renderer before buildChartData runs, because
 * buildChartData hands the longest duration to that renderer as a solid line beside the dashed
 * average line. Tapping a bar shows its duration and start date and logs an analytics event.
 */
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

public class ChartFragment extends android.support.v4.app.Fragment {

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
     * isEmpty alone picks the no-data layout, even when the list has items.
     */
    public static ChartFragment newInstance(ArrayList<CycleClass> cycles,
                                            boolean isEmpty,
                                            int average) {
        ChartFragment fragment = new ChartFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM_LIST, cycles);
        args.putBoolean(ARG_PARAM_IS_EMPTY, isEmpty);
        args.putInt(ARG_PARAM_AVERAGE, average);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  final ViewGroup container,
                  Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_chart, container, false);
        yearText = (TextView) rootView.findViewById(R.id.chart_year);
        daysText = (TextView) rootView.findViewById(R.id.chart_count_days);
        startDateText = (TextView) rootView.findViewById(R.id.chart_start_data);

        cornerRadius = getResources().getInteger(R.integer.chart_round_corner);
        textSize = getResources().getInteger(R.integer.chart_text_size);
        monthTextSize = getResources().getInteger(R.integer.month_text_size);

        barChart = (BarChart) rootView.findViewById(R.id.chart_bar_chart);
        barChart.setDrawGridBackground(false);
        barChart.setDescription("");
        barChart.setDrawBarShadow(false);
        barChart.setScaleEnabled(false);

        RoundedBarChartRenderer renderer = new RoundedBarChartRenderer(barChart,
                barChart.getAnimator(),
                barChart.getViewPortHandler());
        // The corner radius is a fixed 40 on Lollipop and later, and the chart_round_corner
        // integer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            renderer.setRadius(40f);
        } else {
            renderer.setRadius(cornerRadius);
        }
        barChart.setRenderer(renderer);

        barChart.setExtraBottomOffset(30f);
        barChart.getAxisRight().setEnabled(false);
        barChart.setDrawValueAboveBar(false);
        barChart.getLegend().setEnabled(false);

        com.github.mikephil.charting.components.YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setAxisMinValue(-0.1f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setTextColor(getResources().getColor(R.color.secondaryChartColor));
        leftAxis.setAxisLineColor(getResources().getColor(R.color.secondaryChartColor));
        leftAxis.setTextSize(10f);
        Typeface yFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham/GothaProReg.otf");
        leftAxis.setTypeface(yFont);

        com.github.mikephil.charting.components.XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        // The x bounds are fixed, not fitted to the data, and scaling is off. Bars sit at x = 0,
        // 40, 80 and so on, so the 370 limit holds positions up to 360, the tenth bar.
        xAxis.setAxisMinValue(-15f);
        xAxis.setAxisMaxValue(370f);
        xAxis.setTextSize(textSize);
        xAxis.setAxisLineColor(getResources().getColor(R.color.secondaryChartColor));
        xAxis.setTypeface(yFont);

        yAxisRenderer = new AxisLinesRenderer(barChart.getViewPortHandler(),
                leftAxis,
                barChart.getTransformer(com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT));

        // The dashed line marks the average passed to newInstance.
        yAxisRenderer.setDashedLineValue(getArguments().getInt(ARG_PARAM_AVERAGE));

        barChart.setRendererLeftYAxis(yAxisRenderer);

        // With isEmpty, the chart's built-in no-data text is blanked so only the layout's own
        // no-data view shows, and cycles stays null.
        boolean isEmpty = getArguments().getBoolean(ARG_PARAM_IS_EMPTY);
        if (isEmpty) {
            barChart.setNoDataText("");
            barChart.setNoDataTextDescription("");
            LinearLayout noDataLayout = (LinearLayout) rootView.findViewById(R.id.chart_no_data);
            noDataLayout.setVisibility(View.VISIBLE);

            daysText.setText("-- " + getString(R.string.days));
        } else {
            cycles = getArguments().getParcelableArrayList(ARG_PARAM_LIST);
            // A false flag with a null or empty list sets no data and no listener, so the chart
            // keeps its default no-data text.
            if (cycles != null && cycles.size() > 0) {
                // The year label uses the first and last cycles: one year if they are the same,
                // otherwise both joined by " - ".
                String yearStart = String.valueOf(cycles.get(0).day.getYear());
                String yearEnd = String.valueOf(cycles.get(cycles.size() - 1).day.getYear());
                String yearText = yearStart.equals(yearEnd) ? yearStart : yearStart + " - " + yearEnd;
                this.yearText.setText(yearText);

                com.github.mikephil.charting.data.BarData data = buildChartData();
                barChart.setData(data);
                barChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(com.github.mikephil.charting.data.Entry e,
                                  com.github.mikephil.charting.highlight.Highlight highlight) {
                        // Each entry carries its CycleClass as data, attached in buildChartData,
                        // so the tap reads the duration and start day from it.
                        CycleClass cycle = (CycleClass) e.getData();
                        daysText.setText(cycle.duration + " "
                                + ChartFragment.this.getString(R.string.days));
                        String cycleStartString = DateUtil.formatDayDotted(cycle.day);
                        startDateText.setText(ChartFragment.this.getString(R.string.cycle_start) + " "
                                + cycleStartString);
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                                "statistics",
                                "tap_cycle",
                                "statistics-main-tap_cycle-2"
                        ));
                    }

                    @Override
                    public void onNothingSelected() {
                        daysText.setText("");
                        startDateText.setText("");
                    }
                });
            }
        }

        return rootView;
    }

    protected com.github.mikephil.charting.data.BarData buildChartData() {

        com.github.mikephil.charting.data.BarData chartData = new com.github.mikephil.charting.data.BarData();

        ArrayList<com.github.mikephil.charting.data.BarEntry> entries = new ArrayList<>();
        // With no cycles this returns a BarData with no data set and leaves the solid line unset.
        if (cycles == null || cycles.isEmpty()) {
            return chartData;
        }

        // max starts at 0 and only grows, ending at the longest duration: durations 28, 31 and 27
        // give bars at x 0, 40 and 80 and a max of 31.
        int max = 0;
        int localOffset = 0;
        for (CycleClass cycle : cycles) {
            if (cycle.duration > max) max = cycle.duration;
            entries.add(new com.github.mikephil.charting.data.BarEntry(localOffset, cycle.duration, cycle));
            localOffset = localOffset + 40;
        }

        com.github.mikephil.charting.data.BarDataSet dataSet = new com.github.mikephil.charting.data.BarDataSet(entries, "Cycle");
        dataSet.setColor(getResources().getColor(R.color.primaryChartColor));
        dataSet.setHighLightColor(getResources().getColor(R.color.secondaryChartColor));
        chartData.addDataSet(dataSet);
        // A bar width of 20 against a spacing of 40 leaves a gap as wide as each bar.
        chartData.setBarWidth(20f);
        chartData.setDrawValues(true);
        chartData.setValueTextSize(monthTextSize);
        chartData.setValueTextColor(getResources().getColor(R.color.secondaryChartColor));
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham/GothaProMed.otf");
        chartData.setValueTypeface(font);

        // Values are drawn as date labels rather than numbers, and because values are not drawn
        // above the bar they appear inside it.
        chartData.setValueFormatter(new CycleLabelFormatter());

        // Null only if this runs before onCreateView creates the renderer.
        if (yAxisRenderer != null) {
            yAxisRenderer.setSolidLineValue(max);
        }

        return chartData;
    }

    /**
     * Ignores the numeric value and labels each bar with the day of the cycle attached to its
     * entry.
     */
    private class CycleLabelFormatter implements com.github.mikephil.charting.formatter.ValueFormatter {

        @Override
        public String getFormattedValue(float value, com.github.mikephil.charting.data.Entry entry, int dataSetIndex,
                        com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
            CycleClass cycle = (CycleClass) entry.getData();
            return DateUtil.formatDayMonthShort(cycle.day);
        }
    }
}
