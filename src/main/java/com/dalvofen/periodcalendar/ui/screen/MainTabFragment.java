/*
 * One slide of the welcome intro. It reads section_number from its arguments and fills the image,
 * title and description from resources. Keeping the number in the arguments bundle means it is
 * read again when the framework recreates the fragment. Every slide reports the same screen name.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pg.periodcalendar_40817_1617_cmg_0076.R;

/**
 * Single page of the welcome intro
 */
public class MainTabFragment extends BaseFragment {

    /**
     * sectionNumber picks the slide content in onCreateView(...). Only 0–4 are handled.
     */
    public static MainTabFragment newInstance(int sectionNumber) {
        MainTabFragment fragment = new MainTabFragment();
        Bundle args = new Bundle();
        // Stored in the arguments rather than a field so the framework hands it back after
        // recreating the fragment.
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome_page, container, false);
        ImageView welcomeImage = (ImageView) rootView.findViewById(R.id.welcome_image);
        TextView welcomeTitle = (TextView) rootView.findViewById(R.id.welcome_text);
        TextView welcomeDesc = (TextView) rootView.findViewById(R.id.welcome_desc);

        Bundle args = getArguments();
        // getInt yields 0 when the key is absent, which selects the first slide.
        int sectionNumber = args.getInt("section_number");

        Resources res = getActivity().getResources();
        Drawable image;
        // With no default branch, any other number returns the layout exactly as inflated.
        switch (sectionNumber) {
            case 0:
                image = res.getDrawable(R.drawable.welc1_image);
                welcomeImage.setImageDrawable(image);
                welcomeTitle.setText(getString(R.string.calendar_tracking));
                welcomeDesc.setText(getString(R.string.welcome_text_calendar));
                break;
            case 1:
                image = res.getDrawable(R.drawable.welc2_image);
                welcomeImage.setImageDrawable(image);
                welcomeTitle.setText(getString(R.string.mood_stickers));
                welcomeDesc.setText(getString(R.string.welcome_text_mood));
                break;
            case 2:
                // This slide passes the description's resource id straight to setText, which
                // resolves to the same text as getString.
                image = res.getDrawable(R.drawable.welc_af_image);
                welcomeImage.setImageDrawable(image);
                welcomeTitle.setText(getString(R.string.welcome_finder_title));
                welcomeDesc.setText(R.string.welcome_text_finder);
                break;
            case 3:
                image = res.getDrawable(R.drawable.welc3_image);
                welcomeImage.setImageDrawable(image);
                welcomeTitle.setText(getString(R.string.statistics));
                welcomeDesc.setText(getString(R.string.welcome_text_statistics));
                break;
            case 4:
                image = res.getDrawable(R.drawable.welc4_image);
                welcomeImage.setImageDrawable(image);
                welcomeTitle.setText(getString(R.string.news_content));
                welcomeDesc.setText(getString(R.string.welcome_text_news));
                break;
        }
        return rootView;
    }

    @Override
    void trackScreen() {
        // The name does not include the section number, so all slides log identical screen views.
        super.trackScreen("WelcomeSlideScreen");
    }
}
