/*
 * Shows an on/off switch whose initial state and label come from UserPrefs. Each toggle records
 * analytics, writes the new value back, asks CalendarRepository to refresh, and relabels the
 * switch.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.widget.SettingSwitchItem;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

/**
 * Toggle for smart prediction, backed by its stored flag. The same flag enables the ignore-cycle
 * item in SettingsFragment.
 */
public class SmartPredictionSettingFragment extends BaseFragment {

    public static final String TAG = SmartPredictionSettingFragment.class.getSimpleName();

    public static SmartPredictionSettingFragment newInstance() {
        return new SmartPredictionSettingFragment();
    }

    /**
     * Assigned in onCreateView; updateLabel depends on it, so it must not run before the view
     * exists.
     */
    private SettingSwitchItem switchItem;

    /**
     * true shows the "on" string and false the "off" string, keeping the label in step with the
     * switch.
     */
    private void updateLabel(boolean check) {
        if (check) {
            switchItem.setText(getString(R.string.on));
        } else {
            switchItem.setText(getString(R.string.off));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_prediction_setting, container, false);
        switchItem = (SettingSwitchItem) view.findViewById(R.id.settings_use_average);
        boolean check = UserPrefs.getInstance().isSmartPredictionEnabled();
        // The stored state is applied before the change listener is attached, so the initial
        // setChecked does not write prefs, refresh the calendar or send an event.
        switchItem.setChecked(check);
        updateLabel(check);
        switchItem.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean checked) {
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                        "settings", "tap_toggle", "settings-useSmartPrediction-tap-toggle-1"));
                // The flag is saved before refreshCalendar() is called, and the label changes only
                // after both.
                UserPrefs.getInstance().setSmartPredictionEnabled(checked);
                CalendarRepository.getInstance().refreshCalendar();
                updateLabel(checked);
            }
        });
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            // Titled with the same string resource name as the settings item id used here.
            actionBar.setTitle(R.string.settings_use_average_data);
        }
    }

    @Override
    void trackScreen() {
        super.trackScreen("SettingsSmartPredictionsScreen");
    }
}
