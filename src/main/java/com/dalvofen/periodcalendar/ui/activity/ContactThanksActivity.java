/*
 * Shows ContactThanksFragment with the evaluation extra from the launching intent, themed by age
 * and with no toolbar. Leaving with back reports RESULT_FIRST_USER to the caller.
 */
package com.dalvofen.periodcalendar.ui.activity;

import android.os.Bundle;

import com.dalvofen.periodcalendar.AppConfig;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.screen.ContactThanksFragment;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class ContactThanksActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_FIRST_USER instead of the default cancel.
        setResult(RESULT_FIRST_USER);
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same underage range check as the other activities: the minimum is inclusive and
        // the maximum exclusive.
        int age = DateUtil.yearsSince(UserPrefs.getInstance().getBirthday());
        if (age >= AppConfig.getInstance().getUnderageMinAge() && age < AppConfig.getInstance().getUnderageMaxAge())
            setTheme(R.style.AppThemeUnderage);

        setContentView(R.layout.activity_contact_thanks);
        extendMarginRelative(findViewById(R.id.contact_us_container));
        getSupportFragmentManager().beginTransaction()
                .add(R.id.contact_us_container,
                        ContactThanksFragment.newInstance(getIntent().getStringExtra(ContactThanksFragment.evaluationKey)),
                        ContactThanksFragment.simpleName)
                .commit();
    }
}
