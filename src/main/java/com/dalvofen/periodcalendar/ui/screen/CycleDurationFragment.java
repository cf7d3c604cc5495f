/*
 * Lets the user pick a cycle length on a number picker that starts at 28. Each value change the
 * picker reports logs one analytics event. getCycleDuration reads the picker directly, so its
 * value reflects only the current view.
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

public class CycleDurationFragment extends BaseFragment {

	public final static String simpleName = CycleDurationFragment.class.getSimpleName();

	public static CycleDurationFragment newInstance() {
		return new CycleDurationFragment();
	}

	/**
	 * Stays null until onCreateView runs, which is what getCycleDuration's -1 case checks for.
	 */
	private NumberPicker cyclePicker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cycle_duration, container, false);
		cyclePicker = (NumberPicker) view.findViewById(R.id.cycle_number_picker);
		// Each time the view is created, the picker is set to the default of 28 days.
		cyclePicker.setValue(28);
		cyclePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
			int newVal) {
				// Logs the same fixed event for every change; the old and new values are not sent.
				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("personalData",
				"scroll_number", "personalData-cycle-duration-scroll_number-2"));
			}
		});
		return view;
	}

	/**
	 * @return the selected cycle duration, or -1 if the view has not been created yet
	 */
	public int getCycleDuration() {

		return null != cyclePicker ? cyclePicker.getValue() : -1;
	}
	@Override
	void trackScreen() {
		// Passes this screen's name to the parent class's trackScreen.
		super.trackScreen("CycleDurationScreen");
	}
}
