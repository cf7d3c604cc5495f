/*
 * Builds the about screen from its layout: a version label with fixed text, and three setting
 * items. Their taps open the terms page inside the activity's frame_container, launch
 * ContactUsActivity, or open the store listing through an ACTION_VIEW intent. The contact and rate
 * items are hidden unless the stored auth status is REGISTERED. The action bar title is set each
 * time the view is built, and trackScreen hands the screen name to the base fragment.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.ContactUsActivity;
import com.dalvofen.periodcalendar.ui.widget.SettingItem;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class AboutFragment extends BaseFragment {

    public static final String TAG = AboutFragment.class.getSimpleName();

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        SettingItem termsOfUse = (SettingItem) rootView.findViewById(R.id.about_us_terms);
        SettingItem contactUs = (SettingItem) rootView.findViewById(R.id.about_us_contact_us);
        SettingItem rateApp = (SettingItem) rootView.findViewById(R.id.about_us_rate_app);

        TextView versionView = (TextView) rootView.findViewById(R.id.about_version);
        // The version shown is a string literal formatted into app_version, not read from the
        // installed package, so it changes only when this line is edited.
        versionView.setText(getString(R.string.app_version, "1.5.0(1.6)-P-ru"));

        // Every status other than REGISTERED hides both items, while the terms item stays visible
        // for all users; the hidden items keep their listeners but cannot be tapped while GONE.
        if(UserPrefs.getInstance().getAuthStatus() != AuthStatus.REGISTERED) {
            contactUs.setVisibility(View.GONE);
            rateApp.setVisibility(View.GONE);
        }

        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding the transaction to the back stack lets Back return to this screen instead
                // of leaving it.
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, WebPageFragment.newInstance("license"), WebPageFragment.TAG)
                        .addToBackStack(WebPageFragment.TAG)
                        .commit();
            }
        });

        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contactIntent = new Intent(getActivity(), ContactUsActivity.class);
                startActivity(contactIntent);
            }
        });

        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pg.periodcalendar_40817_1617_cmg_0076"));
                startActivity(intent);
                // The rate tap is logged only after startActivity returns.
                AnalyticsManager.getInstance()
                        .trackEvent(new AnalyticsEvent("aboutUs", "tap_rate", "aboutUs-main-tap_rate-5"));
            }
        });

        android.support.v7.app.ActionBar actionBar = getBaseActivity().getSupportActionBar();
        // The activity may have no support action bar, in which case the title is skipped.
        if (actionBar != null) {
            actionBar.setTitle(R.string.drawer_item_about_us);
        }

        return rootView;
    }

    @Override
    void trackScreen() {
        super.trackScreen("AboutScreen");
    }
}
