/*
 * Routes app start to the right first screen. It first triggers API setup. If secure storage, the
 * SSL socket factory or certificate setup failed, it shows ContactErrorFragment and stops.
 * Otherwise an intent with a non-empty action is forwarded to MainActivity. Without an action, the
 * stored AuthStatus decides: license or welcome fragments are shown here, NONE and
 * NEED_EMAIL_CONFIRM go to AuthActivity, and anything else goes to MainActivity.
 */
package com.dalvofen.periodcalendar.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.SecurePrefs;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.screen.ContactErrorFragment;
import com.dalvofen.periodcalendar.ui.screen.LicenseFragment;
import com.dalvofen.periodcalendar.ui.screen.WelcomeFragment;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // init security
        Api.getApiService();

        if (SecurePrefs.getInstance().isFailed()
                || Api.isSslSocketFactoryFailed()
                || Api.isCertificateInitFailed()) {
            // The error code is 2 when certificate setup failed, even if another check also
            // failed, and 0 otherwise.
            int errorCode = 0;
            if (Api.isCertificateInitFailed()) {
                errorCode = 2;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container,
                            ContactErrorFragment.newInstance(errorCode))
                    .commit();
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // An action skips all auth routing. Only the action string is copied to the new
            // intent, not extras or data.
            if (action != null && !action.isEmpty()) {
                Intent newIntent = new Intent(PeriodCalendarApp.getContext(), MainActivity.class);
                newIntent.setAction(action);
                startActivity(newIntent);
                finish();
                return;
            }
        }

        AuthStatus status = UserPrefs.getInstance().getAuthStatus();
        switch (status) {
            case NEED_CONFIRM_LICENSE:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container,
                                LicenseFragment.newInstance())
                        .commit();
                break;
            case NEED_WELCOME_PASSED:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container,
                                WelcomeFragment.newInstance())
                        .commit();
                break;
            // NONE falls through to NEED_EMAIL_CONFIRM; both leave for AuthActivity, which picks
            // its own fragment.
            case NONE: // we'll cancel creation and go to login
            case NEED_EMAIL_CONFIRM:
                startActivity(new Intent(this, AuthActivity.class));
                finish();
                break;
            // As the last case, default needs no break.
            default:
                startActivity(new Intent(this, MainActivity.class));
                finish();
        }
    }
}
