/*
 * Shows a number picker for the length of a period and reports each change of value to analytics.
 * A host reads the chosen number through getPeriodDuration once the view has been created, and
 * trackScreen reports the screen under a fixed name.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.shawnlin.numberpicker.NumberPicker;

/**
 * Period-duration step. The picker starts at 5.
 */
public class PeriodDurationFragment extends BaseFragment {
    public static final String TAG = PeriodDurationFragment.class.getSimpleName();
    private NumberPicker numberPicker;

    public static PeriodDurationFragment newInstance() {
        return new PeriodDurationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_period_duration, container, false);

        numberPicker = rootView.findViewById(R.id.period_number_picker);
        // The start value is set before the listener is attached, so setting it sends no analytics
        // event.
        numberPicker.setValue(5);
        // Fires once per value step, so a single fling can send many events.
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The event carries fixed labels only; oldVal and newVal are not sent.
                AnalyticsEvent pickerScrollEvent = new AnalyticsEvent("personalData",
                        "scroll_number", "personalData-enterPeriodDuration-scroll_number-2");
                AnalyticsManager.getInstance().trackEvent(pickerScrollEvent);
            }
        });

        return rootView;
    }

    /**
     * Returns -1 before the view exists, so callers must treat -1 as "no value".
     */
    public int getPeriodDuration() {
        // The field is never reset, so after the view is destroyed this still returns the picker's
        // last value.
        return numberPicker != null ? numberPicker.getValue() : -1;
    }

    @Override
    void trackScreen() {
        super.trackScreen("PeriodDurationScreen");
    }
}
