/*
 * Hosts the year calendar screen with the same age-based theme choice and toolbar setup as the
 * other toolbar activities, then places CalendarYearFragment under its TAG.
 */
package com.dalvofen.periodcalendar.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dalvofen.periodcalendar.AppConfig;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.screen.CalendarYearFragment;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class CalendarYearActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The minimum bound is inclusive and the maximum exclusive. setTheme must run before
        // setContentView for the inflated views to pick up the underage style.
        int age = DateUtil.yearsSince(UserPrefs.getInstance().getBirthday());
        if (age >= AppConfig.getInstance().getUnderageMinAge() && age < AppConfig.getInstance().getUnderageMaxAge())
            setTheme(R.style.AppThemeUnderage);

        setContentView(R.layout.activity_calender_year);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupToolbar(toolbar);


        // replace removes whatever was in the container, leaving this fragment to be found later
        // by CalendarYearFragment.TAG.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.calendar_year_container,
                        CalendarYearFragment.newInstance(),
                        CalendarYearFragment.TAG)
                .commit();
    }
}
