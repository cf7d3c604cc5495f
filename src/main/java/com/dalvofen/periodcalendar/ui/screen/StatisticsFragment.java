/*
 * Shows cycle statistics. onCreateView reads the CycleStatsClass from CalendarRepository once, and
 * hands all cycles and the average duration to a CyclePagerAdapter inside a ViewPager. It also
 * writes an average-duration line. Every page selection sends a "scroll_history" analytics event.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.model.CycleClass;
import com.dalvofen.periodcalendar.model.CycleStatsClass;
import com.dalvofen.periodcalendar.ui.adapter.CyclePagerAdapter;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.List;

public class StatisticsFragment extends BaseFragment {

    public static final String TAG = StatisticsFragment.class.getSimpleName();

    /**
     * Set in onCreateView from the stats, or 0 when the repository returns no stats.
     */
    private int averageDuration = 0;
    
    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stats, container, false);

        TextView averageView = (TextView) view.findViewById(R.id.stats_average);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.chart_pager);

        CycleStatsClass stats = CalendarRepository.getInstance().getCycleStats();
        // Stays null when there are no stats, and is passed to the adapter as null in that case.
        List<CycleClass> cycleList = null;

        if (stats != null) {
            cycleList = stats.getAllCycles();
            averageDuration = stats.getAverageCycleDuration();
        } else {
            averageDuration = 0;
        }

        // The child fragment manager is used because the pager's pages are fragments nested inside
        // this one.
        CyclePagerAdapter adapter = new CyclePagerAdapter(getChildFragmentManager(), cycleList, averageDuration);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Each page change sends the same fixed category, action and label, so the event
                // does not record which page was selected.
                AnalyticsManager.getInstance()
                    .trackEvent(new AnalyticsEvent("statistics", "scroll_history",
                        "statistics-main-scroll_history-1"));
            }

        });

        // The branch depends on the cycle list, not the average. With an average of 28 days, the
        // plural form is chosen for 28 and 28 is inserted into the text. An empty or null list
        // shows the no-data text whatever the average is.
        if (cycleList != null && !cycleList.isEmpty()) {
            averageView.setText(getResources().getQuantityString(R.plurals.average_data, averageDuration,
                averageDuration));
        } else {
            averageView.setText(getString(R.string.average_no_data));
        }

        return view;
    }

    /**
     * Adds nothing beyond the base class's onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    void trackScreen() {
        super.trackScreen("StatisticsScreen");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        android.support.v7.app.ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.drawer_item_stats);
        }
    }
}
