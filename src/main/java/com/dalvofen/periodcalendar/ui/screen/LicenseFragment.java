/*
 * Shows the locally stored agreement for the current language in a web view and gates acceptance
 * on two controls. Scrolling to the bottom enables the checkbox, and the checkbox's state enables
 * the accept button. Accepting records NEED_WELCOME_PASSED as the auth status and stores the
 * current UTC timestamp as the promo code. It then replaces this screen with WelcomeFragment.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.data.config.agreement.AgreementRepository;
import com.dalvofen.periodcalendar.model.Agreement;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.view.ObservableWebView;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.dalvofen.periodcalendar.util.LocaleUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.rey.material.widget.CheckBox;

public class LicenseFragment extends BaseFragment {

    private CheckBox agreeCheckBox;
    private Agreement agreement;

    public static LicenseFragment newInstance() {
        LicenseFragment fragment = new LicenseFragment();
        return fragment;
    }

    /**
     * Acts on the checkbox, not the accept button: it enables or disables it and dims it to half
     * opacity while disabled.
     */
    private void setAgreeButtonState(boolean isActive) {
        agreeCheckBox.setEnabled(isActive);
        if (isActive) {
            agreeCheckBox.setAlpha(1.0f);
        } else {
            agreeCheckBox.setAlpha(0.5f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AgreementRepository mAgreementRepository = AgreementRepository.getInstance();
        // Uses getLocalAgreement; WebPageFragment uses the same call for "license" and
        // getAgreement for "priv_stat".
        agreement = mAgreementRepository.getLocalAgreement(LocaleUtils.getLanguage());

        View rootView = inflater.inflate(R.layout.fragment_agreement, container, false);
        TextView licenseTitle = (TextView) rootView.findViewById(R.id.license_title);
        ObservableWebView licenseContent = (ObservableWebView) rootView.findViewById(R.id.license_content);
        licenseContent.getSettings().setLoadWithOverviewMode(true);
        // A fully transparent background lets the layout show through, and the CSS below colours
        // the text white to match.
        licenseContent.setBackgroundColor(0x00000000);
        licenseContent.setOnScrollChangedCallback(new ObservableWebView.ScrollCallback() {
            @Override
            public void onScrolledToBottom() {
                setAgreeButtonState(true);
            }
        });

        final Button button = (Button) rootView.findViewById(R.id.accept_agreement_button);
        agreeCheckBox = (CheckBox) rootView.findViewById(R.id.agreement_checkBox);
        // The accept button starts in step with the checkbox, and the listener keeps it that way
        // on every change.
        button.setEnabled(agreeCheckBox.isChecked());
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                button.setEnabled(agreeCheckBox.isChecked());
                // Logged on every toggle, both checking and unchecking.
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("intro", "tap_agree", "intro-license-tap_agree-1"));
            }
        });
        licenseTitle.setText(agreement.getTitle());
        String fontFace = "<style type=\"text/css\">@font-face{font-family:GothamFont;src:url" +
                "(\"file:///android_asset/fonts/gotham/GothaProReg.otf\")}body,*{font-family:GothamFont;" +
                "font-size:medium;text-align:justify;color:white;" +
                "line-height:1.3;}" + "</style>";
        licenseContent.loadDataWithBaseURL(null, fontFace + agreement.getContent(), "text/html", "utf-8", null);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on click, so acceptance needs the box ticked at that moment.
                if (agreeCheckBox.isChecked()) {
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("intro", "tap_accept", "intro-license-tap_accept-3"));

                    UserPrefs.getInstance().setAuthStatus(AuthStatus.NEED_WELCOME_PASSED);
                    UserPrefs.getInstance().setPromoCode(DateUtil.getCurrentIsoTimestampUtc());

                    // commitAllowingStateLoss lets the switch happen even after state has been
                    // saved. There is no back-stack entry, so back does not return to the
                    // agreement.
                    getFragmentManager().beginTransaction().replace(R.id.frame_container, WelcomeFragment.newInstance()).commitAllowingStateLoss();
                }
            }
        });

        return rootView;
    }

    @Override
    void trackScreen() {
        super.trackScreen("AgreementScreen");
    }
}
