/*
 * Hosts the change-password screen: it applies the age-based theme, sets up a toolbar with up
 * navigation, and adds ChangePasswordFragment under its TAG.
 */
package com.dalvofen.periodcalendar.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dalvofen.periodcalendar.AppConfig;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.screen.ChangePasswordFragment;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class ChangePwdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // yearsSince turns the stored birthday into whole years. The underage theme applies for
        // ages from the configured minimum up to, but not including, the maximum, and it must be
        // set before the layout is inflated.
        int age = DateUtil.yearsSince(UserPrefs.getInstance().getBirthday());
        if (age >= AppConfig.getInstance().getUnderageMinAge() && age < AppConfig.getInstance().getUnderageMaxAge())
            setTheme(R.style.AppThemeUnderage);

        setContentView(R.layout.activity_change_pwd);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupToolbar(toolbar);


        // add inserts the fragment without removing anything already in the container, unlike the
        // replace used by the sibling activities.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.change_pwd_container,
                        ChangePasswordFragment.newInstance(),
                        ChangePasswordFragment.TAG)
                .commit();
    }
}
