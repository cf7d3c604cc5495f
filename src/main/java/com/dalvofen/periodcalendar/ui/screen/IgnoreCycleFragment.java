package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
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
 * A simple {@link com.dalvofen.periodcalendar.ui.screen.BaseFragment} subclass.
 * Use the {@link com.dalvofen.periodcalendar.ui.screen.IgnoreCycleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IgnoreCycleFragment extends BaseFragment {
    public static final String TAG = IgnoreCycleFragment.class.getSimpleName();

    private SettingSwitchItem settingSwitch;

    public IgnoreCycleFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment IgnoreCycleFragment.
     */
    public static IgnoreCycleFragment newInstance() {
        IgnoreCycleFragment fragment = new IgnoreCycleFragment();
        return fragment;
    }

    /**
     * The label follows the switch: the "on" string when checked, "off" otherwise.
     */
    private void updateSwitchText(boolean enabled) {
        if (enabled) {
            settingSwitch.setText(getString(R.string.on));
        } else {
            settingSwitch.setText(getString(R.string.off));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ignore_cycle_setting, container, false);

        settingSwitch = (SettingSwitchItem)v.findViewById(R.id.settings_ignore_cycle);
        // The switch mirrors UserPrefs.isIrregularCyclesIgnored. State and label are set before the
        // listener is attached, so loading the stored value neither writes it back nor logs an event.
        boolean enabled = UserPrefs.getInstance().isIrregularCyclesIgnored();
        settingSwitch.setChecked(enabled);
        updateSwitchText(enabled);

        settingSwitch.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View settingButton, boolean checked) {
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("settings",
                        "tap_toggle", "settings-ignoreIrrCycle-tap-toggle-1"));
                // Save first, so refreshCalendar runs after the stored value has changed; the
                // label is updated last.
                UserPrefs.getInstance().setIrregularCyclesIgnored(checked);
                CalendarRepository.getInstance().refreshCalendar();
                updateSwitchText(checked);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        android.support.v7.app.ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.ignore_irregular_cycle);
        }
    }

    @Override
    void trackScreen() {
        super.trackScreen("IgnoreIrrCyclesScreen");
    }
}
