/*
 * Shows years as vertically paged pages and opens on the page for the current year. Each page
 * change the user makes is logged as an analytics event, and the action bar title shows today's
 * month and day.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.ui.adapter.YearPagerAdapter;
import com.dalvofen.periodcalendar.ui.view.VerticalViewPager;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Calendar;

public class CalendarYearFragment extends BaseFragment {
    public static final String TAG = CalendarYearFragment.class.getSimpleName();

    public static CalendarYearFragment newInstance() {
        return new CalendarYearFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_calendar_year, container, false);
        VerticalViewPager viewPager = (VerticalViewPager) view.findViewById(R.id.years_pager);
        viewPager.setAdapter(new YearPagerAdapter(getChildFragmentManager()));
        // Page indexes are offset years: the index is the current year minus 1902, so each later
        // year sits one page further on.
        viewPager.setCurrentItem(Calendar.getInstance().get(Calendar.YEAR) - 1902);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires for every newly selected page, including pages reached by swiping several
                // years in a row.
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("calendar", "scroll_year", "calendar-year-scroll_year-2"));
            }
        });

        ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(DateUtil.formatMonthDay(new Day(CalendarDay.today(), Day.REGULAR)));
        }

        return view;
    }

    @Override
    void trackScreen() {
        super.trackScreen("CalendarYearViewScreen");
    }

}
