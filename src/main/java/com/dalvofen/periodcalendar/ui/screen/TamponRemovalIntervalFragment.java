/*
 * Offers reminder intervals of one to eight hours in a list and passes the stored value to the
 * adapter. A tap tracks an analytics event, stores the chosen hours, turns the tampon reminder on
 * and pops back at once. The action bar title is set once the activity is created.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvofen.periodcalendar.NotificationScheduler;
import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.adapter.TimeIntervalAdapter;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.ArrayList;

public class TamponRemovalIntervalFragment extends BaseFragment {
    public static final String TAG = TamponRemovalIntervalFragment.class.getSimpleName();

    private ListView listView;

    public static TamponRemovalIntervalFragment newInstance() {
        return new TamponRemovalIntervalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_interval, container, false);
        listView = (ListView) view.findViewById(R.id.time_interval_listview);

        // Position p holds p + 1 hours; for example, position 0 is 1 hour and position 7 is 8
        // hours.
        final ArrayList<Integer> timeIntervals = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            timeIntervals.add(i);
        }

        // The adapter receives the currently stored hours along with the list.
        TimeIntervalAdapter adapter = new TimeIntervalAdapter(getActivity(), timeIntervals, UserPrefs.getInstance().getTamponReminderHours());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AnalyticsEvent event = new AnalyticsEvent("settings", "choose_time_for_test", "settings-notification-choose_time_for_test-6");
                AnalyticsManager.getInstance().trackEvent(event);

                // The choice is stored through setTamponReminderHours before setTamponReminder(true) runs,
                // so the reminder is set after the new value is in place.
                UserPrefs.getInstance().setTamponReminderHours(timeIntervals.get(position));
                NotificationScheduler.getInstance().setTamponReminder(true);
                // Popping immediately returns to the previous screen within the same click.
                getFragmentManager().popBackStackImmediate();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set in onActivityCreated because getBaseActivity supplies the action bar; a missing bar
        // is skipped.
        android.support.v7.app.ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.notification_title);
        }
    }

    @Override
    void trackScreen() {
        super.trackScreen("SettingsTamponRemovalIntervalScreen");
    }
}
