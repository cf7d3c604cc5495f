/*
 * Shows an intro screen whose start button opens the test. Building the view swaps the action
 * bar's up indicator for a close icon and sets the protection setting in UserPrefs to SHOW_POPUP.
 * onDestroyView puts the indicator back before the view goes.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.util.AbsorbencyUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class StartSurveyFragment extends BaseFragment {

    public static final String TAG = StartSurveyFragment.class.getSimpleName();

    public static StartSurveyFragment newInstance() {
        return new StartSurveyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_survey, container, false);

        android.support.v7.app.ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.close_ic));
        }

        // Runs every time the view is built, so it overwrites an earlier PASSED_TEST, the value
        // AbsorbencyFinderFragment checks before skipping the test.
        UserPrefs.getInstance().setProtectionSetting(AbsorbencyUtils.PopupState.SHOW_POPUP);

        Button startButton = (Button) root.findViewById(R.id.survey_start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No addToBackStack, so Back from the test does not return to this intro;
                // commitAllowingStateLoss lets the swap happen even after the activity saved its
                // state.
                getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_container, TestFragment.newInstance(), TestFragment.TAG)
                    .commitAllowingStateLoss();
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        android.support.v7.app.ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }
    }

    @Override
    void trackScreen() {
        super.trackScreen("SurveyScreen");
    }

    @Override
    public void onDestroyView() {
        // Passing 0 restores the theme's default up indicator, undoing the close icon set in
        // onCreateView.
        android.support.v7.app.ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(0);
        }
        super.onDestroyView();
    }
}
