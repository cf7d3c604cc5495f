/*
 * Hosts the intro's five slides in a ViewPager with a row of indicator dots. Next logs a per-page
 * event and advances a page; on the last page its label reads Start. Tapping it there, or tapping
 * close on any page, returns to sign-in. That path resets the auth status to NONE, starts
 * AuthActivity and finishes the hosting activity. The page-change listener keeps the dots and the
 * button label in step with swipes.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.AuthActivity;
import com.dalvofen.periodcalendar.ui.adapter.DotIndicatorAdapter;
import com.dalvofen.periodcalendar.ui.adapter.MainPagerAdapter;
import com.dalvofen.periodcalendar.ui.widget.SpacingItemDecoration;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class WelcomeFragment extends BaseFragment {

    private MainPagerAdapter pagerAdapter;
    private DotIndicatorAdapter indicatorAdapter;
    private ViewPager viewPager;
    private RecyclerView indicatorList;
    private ImageButton closeButton;


    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    /**
     * The status is written before AuthActivity starts. finish() then removes the hosting
     * activity, so back does not reopen the intro.
     */
    private void returnToAuth() {
        UserPrefs.getInstance().setAuthStatus(AuthStatus.NONE);
        startActivity(new Intent(getActivity(), AuthActivity.class));
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), getContext());

        closeButton = (ImageButton) rootView.findViewById(R.id.close_button);

        indicatorList = (RecyclerView) rootView.findViewById(R.id.images_indicator_list);
        indicatorAdapter = new DotIndicatorAdapter(getContext(), 5, 0, false);
        indicatorList.setAdapter(indicatorAdapter);
        // A horizontal row of dots, with dot_margin pixels of spacing added through the item
        // decoration.
        LinearLayoutManager newLayoutManager = new LinearLayoutManager(getContext());
        newLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        indicatorList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.dot_margin)));
        indicatorList.setLayoutManager(newLayoutManager);

        viewPager = (ViewPager) rootView.findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        final Button nextButton = (Button) rootView.findViewById(R.id.welcome_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each page logs its own event; page 4, the last, logs tap_start instead of
                // tap_next.
                int currentPage = viewPager.getCurrentItem();
                switch (currentPage) {
                    case 0:
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("intro", "tap_next", "intro-calendarTracking-tap_next-1"));
                        break;
                    case 1:
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("intro", "tap_next", "intro-moodStickers-tap_next-1"));
                        break;
                    case 2:
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("intro", "tap_next", "intro-test-tap_next-1"));
                        break;
                    case 3:
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("intro", "tap_next", "intro-statistics-tap_next-1"));
                        break;
                    case 4:
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("intro", "tap_start", "intro-newsContent-tap_start-1"));
                        break;
                }
                // Example: on page 3 a tap moves to page 4 and relabels the button Start; on page
                // 4 the tap calls returnToAuth(). onPageSelected also sets the label, so taps and
                // swipes end with the same text.
                if (currentPage < 4) {
                    viewPager.setCurrentItem(currentPage + 1);
                    // Reads the page back from the pager rather than using currentPage + 1, so the
                    // label follows wherever the pager actually landed.
                    if (viewPager.getCurrentItem() == 4) {
                        nextButton.setText(getResources().getString(R.string.start));
                    } else {
                        nextButton.setText(getResources().getString(R.string.next));
                    }
                } else {
                    returnToAuth();
                }
            }
        });

        // Only onPageSelected does anything; the other two callbacks are required by the
        // interface.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the highlighted dot to the page now shown.
                indicatorAdapter.setSelectedPosition(position);
                if (viewPager.getCurrentItem() == 4) {
                    nextButton.setText(getResources().getString(R.string.start));
                } else {
                    nextButton.setText(getResources().getString(R.string.next));
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 4 has no case, so closing from the last page logs nothing but still returns
                // to sign-in.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("intro", "tap_skip", "intro-calendarTracking-tap_skip-2"));
                        break;
                    case 1:
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("intro", "tap_skip", "intro-moodStickers-tap_skip-2"));
                        break;
                    case 2:
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("intro", "tap_skip", "intro-test-tap_skip-2"));
                        break;
                    case 3:
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("intro", "tap_skip", "intro-statistics-tap_skip-2"));
                        break;
                }
                returnToAuth();
            }
        });

        return rootView;
    }

    @Override
    void trackScreen() {
        super.trackScreen("WelcomeScreen");
    }
}
