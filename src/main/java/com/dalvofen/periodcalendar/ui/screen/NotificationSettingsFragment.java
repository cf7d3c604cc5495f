/*
 * Lets the user turn each of five reminders on or off and opens a separate screen for the tampon
 * reminder interval. onCreateView sets each switch from the value stored in UserPrefs and only
 * then attaches the listeners. onCheckedChanged then logs an analytics event, saves the new value
 * and passes it to NotificationScheduler for the switch that changed. onDestroyView removes every
 * listener that onCreateView attached.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvofen.periodcalendar.NotificationScheduler;
import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.widget.SettingSetTimeItem;
import com.dalvofen.periodcalendar.ui.widget.SettingSwitchItem;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class NotificationSettingsFragment extends BaseFragment implements View.OnClickListener, SettingSwitchItem.OnCheckedChangeListener {

	public static final String TAG = NotificationSettingsFragment.class.getSimpleName();

	/**
	 * Each switch maps to one UserPrefs flag and one NotificationScheduler reminder, matched by
	 * view id in onCheckedChanged.
	 */
	private SettingSwitchItem firstDaySwitch, endSwitch, ovulationSwitch, beginningSwitch, testSwitch;
	/**
	 * Visible only while the tampon reminder is enabled. It shows the stored interval and opens
	 * the interval picker when tapped.
	 */
	private SettingSetTimeItem tampaxTimeItem;

	public static NotificationSettingsFragment newInstance() {
		NotificationSettingsFragment fragment = new NotificationSettingsFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notification, container, false);


		firstDaySwitch = (SettingSwitchItem) view.findViewById(R.id.notification_first_day);
		endSwitch = (SettingSwitchItem) view.findViewById(R.id.notification_end);
		ovulationSwitch = (SettingSwitchItem) view.findViewById(R.id.notification_ovulation);
		beginningSwitch = (SettingSwitchItem) view.findViewById(R.id.notification_beginning_periods);
		testSwitch = (SettingSwitchItem) view.findViewById(R.id.notification_tampax_test);
		tampaxTimeItem = (SettingSetTimeItem) view.findViewById(R.id.tampax_test_reminder);


		UserPrefs userPrefs = UserPrefs.getInstance();
		// Initial values are set before any listener is attached below, so they do not pass
		// through onCheckedChanged and are neither tracked nor rescheduled.
		firstDaySwitch.setChecked(userPrefs.isStartReminderEnabled());
		endSwitch.setChecked(userPrefs.isLastDayReminderEnabled());
		ovulationSwitch.setChecked(userPrefs.isOvulationReminderEnabled());
		beginningSwitch.setChecked(userPrefs.isMenstruationReminderEnabled());
		testSwitch.setChecked(userPrefs.isTamponReminderEnabled());

		tampaxTimeItem.setVisibility(userPrefs.isTamponReminderEnabled() ? View.VISIBLE : View.GONE);
		// The stored hour count is both the plural quantity and the number formatted into the
		// text. For example, 4 picks the plural form for 4 and fills in 4.
		tampaxTimeItem.setTextAlarm(getResources().getQuantityString(R.plurals.alarm_hours, userPrefs.getTamponReminderHours(), userPrefs.getTamponReminderHours()));

		tampaxTimeItem.setOnClickListener(this);

		firstDaySwitch.setOnCheckedChangeListener(this);
		endSwitch.setOnCheckedChangeListener(this);
		ovulationSwitch.setOnCheckedChangeListener(this);
		beginningSwitch.setOnCheckedChangeListener(this);
		testSwitch.setOnCheckedChangeListener(this);

		return view;
	}

	@Override
	public void onCheckedChanged(View v, boolean isChecked) {
		UserPrefs userPrefs = UserPrefs.getInstance();
		switch (v.getId()) {
			case R.id.notification_first_day:
				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("settings", "switch_start_period", "settings-notification-switch_start_period-1"));
				userPrefs.setStartReminderEnabled(isChecked);
				NotificationScheduler.getInstance().setStartReminder(isChecked);
				break;
			case R.id.notification_end:
				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("settings", "switch_end_period", "settings-notification-switch_end_period-2"));
				userPrefs.setLastDayReminderEnabled(isChecked);
				// The choice is saved either way, but the last-day reminder is only rescheduled
				// while calendar tracking is on.
				if (CalendarRepository.getInstance().isTrackingEnabled())
					NotificationScheduler.getInstance().setLastDayReminder(isChecked);
				break;
			case R.id.notification_ovulation:
				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("settings", "switch_ovulation", "settings-notification-switch_ovulation-3"));
				userPrefs.setOvulationReminderEnabled(isChecked);
				NotificationScheduler.getInstance().setOvulationReminder(isChecked);
				break;
			case R.id.notification_beginning_periods:
				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("settings", "switch_before_start", "settings-notification-switch_before_start-4"));
				userPrefs.setMenstruationReminderEnabled(isChecked);
				NotificationScheduler.getInstance().setMenstruationReminder(isChecked);
				break;
			case R.id.notification_tampax_test:
				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("settings", "switch_test", "settings-notification-switch_test-5"));
				userPrefs.setTamponReminderEnabled(isChecked);
				// Visibility follows the value just saved, so the interval row appears and
				// disappears with the switch.
				tampaxTimeItem.setVisibility(userPrefs.isTamponReminderEnabled() ? View.VISIBLE : View.GONE);
				if (isChecked) {
					// -1 means no interval chosen yet; fall back to 3 hours
					if (userPrefs.getTamponReminderHours() == -1) {
						userPrefs.setTamponReminderHours(3);
					}
					// Refreshes the label after the possible default, so that it shows the
					// interval the reminder will use, e.g. 3 when none was chosen.
					tampaxTimeItem.setTextAlarm(getResources().getQuantityString(R.plurals.alarm_hours, userPrefs.getTamponReminderHours(), userPrefs.getTamponReminderHours()));
				}
				// Runs for both on and off, after any default interval has been stored.
				NotificationScheduler.getInstance().setTamponReminder(isChecked);
				break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ActionBar actionBar = getBaseActivity().getSupportActionBar();
		if (actionBar != null) actionBar.setTitle(R.string.notification_title);
	}

	@Override
	void trackScreen() {
		super.trackScreen("SettingsNotificationsScreen");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the listener registrations made in onCreateView so changes no longer reach this
		// fragment once its view is gone.
		firstDaySwitch.setOnCheckedChangeListener(null);
		endSwitch.setOnCheckedChangeListener(null);
		ovulationSwitch.setOnCheckedChangeListener(null);
		beginningSwitch.setOnCheckedChangeListener(null);
		testSwitch.setOnCheckedChangeListener(null);

		tampaxTimeItem.setOnClickListener(null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tampax_test_reminder:
				// Opens the interval picker in frame_container and adds it to the back stack, so
				// Back returns to these settings.
				getFragmentManager().beginTransaction()
						.replace(R.id.frame_container, TamponRemovalIntervalFragment.newInstance(), TamponRemovalIntervalFragment.TAG)
						.addToBackStack(TamponRemovalIntervalFragment.TAG)
						.commit();
				break;
		}
	}
}
