/*
 * Shows the mood picker for one calendar day on its own screen, with a close icon in place of the
 * up arrow. It passes the Day from the launching intent to MoodPickerFragment.
 */
package com.dalvofen.periodcalendar.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dalvofen.periodcalendar.AppConfig;
import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.screen.MoodPickerFragment;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class MoodActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int age = DateUtil.yearsSince(UserPrefs.getInstance().getBirthday());
        // Same age range as MainActivity: from minAge up to but not including maxAge switches to
        // the underage theme before the layout is inflated. Outside that range no theme is set
        // here.
        if (age >= AppConfig.getInstance().getMinAge() && age < AppConfig.getInstance().getMaxAge()) {
            setTheme(R.style.AppThemeUnderage);
        }

        setContentView(R.layout.activity_mood);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.close_ic));
        setupToolbar(toolbar);

        // The day comes from the "key_day" extra. getParcelableExtra returns null when the extra
        // is absent, and that null is passed on unchanged.
        Day selectedDay = getIntent().getParcelableExtra("key_day");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mood_container, MoodPickerFragment.newInstance(selectedDay), MoodPickerFragment.TAG)
                .commit();


    }
}
