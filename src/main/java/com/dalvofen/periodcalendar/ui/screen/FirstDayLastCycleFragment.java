/*
 * Shows a date picker for the first day of the last cycle, limited to the span from two years
 * before now up to the current moment. The first date change made through the picker logs one
 * analytics event per fragment instance. A caller reads the choice through getSelectedDate, which
 * formats the picker's current date and returns an empty string until onCreateView has run.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.Date;

/**
 * First day of the last cycle - must not be after today
 */

public class FirstDayLastCycleFragment extends BaseFragment {

    public static final String TAG = FirstDayLastCycleFragment.class.getSimpleName();

    private DatePicker datePicker;

    /**
     * Used to track one time only
     */
    private boolean dateChangeTracked = false;

    public static FirstDayLastCycleFragment newInstance() {
        return new FirstDayLastCycleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_first_day_last_cycle, container, false);
        datePicker = (DatePicker) rootView.findViewById(R.id.first_day_last_cycle_datePicker);

        // selectable range: from two years ago up to now
        datePicker.setMaxDate(new Date().getTime());
        Date minDate = new Date();
        // Date.getYear counts from 1900, so subtracting 2 keeps the same month, day and time two
        // years earlier; the Date setters normalize out-of-range days, so a 29 February start
        // rolls to 1 March in a non-leap target year.
        minDate.setYear(minDate.getYear() - 2);
        datePicker.setMinDate(minDate.getTime());

        // init keeps the picker's current date and only attaches the listener, which then fires on
        // each later change.
        datePicker.init(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The flag lives on the instance, so a recreated view in the same fragment
                        // does not log again.
                        if(!dateChangeTracked) {
                            AnalyticsEvent event = new AnalyticsEvent("personalData", "change_date", "personalData-enterFirstDay-change_date-1");
                            AnalyticsManager.getInstance().trackEvent(event);
                            dateChangeTracked = true;
                        }
                    }
                });

        return rootView;
    }

    /**
     * Get selected date
     * @return formatted selected date, or an empty string if the picker is not created yet
     */
    public String getSelectedDate() {
        return datePicker != null ? DateUtil.formatDatePicker(datePicker) : "";
    }

    @Override
    void trackScreen() {
        super.trackScreen("FirstDayLastCycleScreen");
    }
}
