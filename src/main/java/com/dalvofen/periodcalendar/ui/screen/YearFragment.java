/*
 * Shows one year's months in a grid. The year from the arguments sets the header label and builds
 * the YearCalendarAdapter. Tapping a month logs an event and hands the chosen Calendar back to the
 * calling activity as "extra_day" with RESULT_OK, then finishes that activity. It extends the
 * support Fragment directly, so no screen view is tracked automatically.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.ui.adapter.YearCalendarAdapter;
import com.dalvofen.periodcalendar.ui.view.CustomGridView;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.Calendar;

/**
 * Year view with months
 */

public class YearFragment extends android.support.v4.app.Fragment {

    private CustomGridView calendarGrid;
    public static final String TAG = YearFragment.class.getSimpleName();


    /**
     * The year is carried in the arguments under "paramYear" and read back in onCreateView(...).
     */
    public static YearFragment newInstance(int year) {
        YearFragment fragment = new YearFragment();
        Bundle args = new Bundle();
        args.putInt("paramYear", year);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_year, container, false);

        TextView yearLabel = (TextView) rootView.findViewById(R.id.year_label);

        Bundle args = getArguments();
        // getInt yields 0 when the key is absent, which would label and build the grid for year 0.
        int year = args.getInt("paramYear");

        yearLabel.setText(String.valueOf(year));

        calendarGrid = (CustomGridView) rootView.findViewById(R.id.year_grid_view);
        YearCalendarAdapter yearCalendarAdapter = new YearCalendarAdapter(getContext(), year);
        yearCalendarAdapter.setMonthListener(new YearCalendarAdapter.MonthSelectionListener() {
            @Override
            public void onMonthSelected(Calendar day) {
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("calendar", "tap_month", "calendar-year-tap_month-1"));
                Intent intent = new Intent();
                // Calendar is Serializable, so the Serializable putExtra overload carries it.
                intent.putExtra("extra_day", day);
                // The result is set before finish(), which is when it is delivered to the caller.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        calendarGrid.setAdapter(yearCalendarAdapter);
        calendarGrid.setFastScrollEnabled(false);

        return rootView;
    }
}
