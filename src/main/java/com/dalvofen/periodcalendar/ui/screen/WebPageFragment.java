/*
 * Shows one of two HTML documents, chosen by the license_name argument and fetched for the current
 * language. "priv_stat" uses the repository's getAgreement and "license" uses getLocalAgreement.
 * The HTML gets the same style block as LicenseFragment and loads into a transparent web view.
 * onActivityCreated then sets the action bar title from the same name.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvofen.periodcalendar.data.config.agreement.AgreementRepository;
import com.dalvofen.periodcalendar.model.Agreement;
import com.dalvofen.periodcalendar.ui.view.ObservableWebView;
import com.dalvofen.periodcalendar.util.LocaleUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class WebPageFragment extends BaseFragment {

    private ObservableWebView contentView;
    /**
     * Kept as a field because onActivityCreated reads it again to pick the title.
     */
    private String licenseName;
    public static final String TAG = WebPageFragment.class.getSimpleName();


    public static WebPageFragment newInstance(String licenseName) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString("license_name", licenseName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_agreement_from_about, container, false);
        contentView = (ObservableWebView) rootView.findViewById(R.id.privacy_agreement_text);
        contentView.setBackgroundColor(Color.TRANSPARENT);
        Bundle args = getArguments();
        licenseName = args.getString("license_name");

        // Stays empty for any other name, so only the style block is loaded.
        String html = "";
        AgreementRepository mAgreementRepository = AgreementRepository.getInstance();
        Agreement privDoc;
        // A switch on a String throws NullPointerException when the argument is missing.
        switch (licenseName) {
            case "priv_stat":
                privDoc = mAgreementRepository.getAgreement(LocaleUtils.getLanguage());
                html = privDoc.getContent();
                break;
            case "license":
                privDoc = mAgreementRepository.getLocalAgreement(LocaleUtils.getLanguage());
                html = privDoc.getContent();
                break;
        }

        String fontFace = "<style type=\"text/css\">@font-face{font-family:GothamFont;src:url" +
                "(\"file:///android_asset/fonts/gotham/GothaProReg.otf\")}body,*{font-family:GothamFont;" +
                "font-size:medium;text-align:justify;color:white;" +
                "line-height:1.3;}" + "</style>";
        // A null base URL with an explicit MIME type and UTF-8 encoding; the style's asset URL
        // gives the font location.
        contentView.loadDataWithBaseURL(null, fontFace + html, "text/html", "utf-8", null);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getBaseActivity casts the host to AppCompatActivity. "license" gets the terms title, and
        // any other name, "priv_stat" included, gets the privacy policy title.
        android.support.v7.app.ActionBar supportActionBar = getBaseActivity().getSupportActionBar();
        if (supportActionBar != null) {
            if (licenseName.equals("license")) {
                supportActionBar.setTitle(getString(R.string.terms_and_conditions));
            } else {
                supportActionBar.setTitle(getString(R.string.privacy_policy));
            }
        }
    }

    @Override
    void trackScreen() {
        super.trackScreen("AgreementFromAboutScreen");
    }
}
