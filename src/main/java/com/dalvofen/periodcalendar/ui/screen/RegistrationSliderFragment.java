/*
 * Runs the three-page onboarding slider for cycle length, first day of the last cycle and period
 * length, storing each answer in the AuthRepository singleton and then routing the user onward.
 * Next, swipes and the two explanation dialogs all write through the same repository setters,
 * reading each value from the cached page fragments held by the inner pager adapter. After the
 * last page, guest mode or the configured age limits choose between the registration form, parent
 * approval and an immediate guest registration. That registration reports back through onUserType
 * or onError, because onCreateView registers this fragment as the repository's register callback,
 * and onDestroyView asks the repository to cancel it.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.dalvofen.periodcalendar.AppConfig;
import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.api.APIError;
import com.dalvofen.periodcalendar.data.auth.AuthContract;
import com.dalvofen.periodcalendar.data.auth.AuthRepository;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.MainActivity;
import com.dalvofen.periodcalendar.ui.adapter.DotIndicatorAdapter;
import com.dalvofen.periodcalendar.ui.widget.SpacingItemDecoration;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

/**
 * Slider that collects the cycle duration, the first day of the last cycle and the period duration.
 */
public class RegistrationSliderFragment extends BaseFragment
        implements View.OnClickListener, AuthContract.RegisterCallback {
    public static final String TAG = RegistrationSliderFragment.class.getSimpleName();

    /**
     * Kept across view recreations because setupViewPager only builds it when it is null, so the
     * page fragments it caches last as long as this fragment.
     */
    private FragmentPagerAdapter pagerAdapter;

    private View doNotKnowLink;
    private Button nextButton;
    private ImageButton closeButton;
    private RecyclerView indicatorList;
    private ViewPager viewPager;
    private DotIndicatorAdapter indicatorAdapter;

    public static RegistrationSliderFragment newInstance() {
        return new RegistrationSliderFragment();
    }

    /**
     * Saves the value of the visible page and advances; on the last page it also decides where the
     * flow goes. Each analytics label ends with COUNT_PAGES, so page 0 sends
     * "personalData-cycle-duration-tap_next-3". The casts rely on the adapter returning its cached
     * fragment at each fixed position, and setCurrentItem with false switches page without the
     * scroll animation.
     */
    private void handleNext() {
        switch (viewPager.getCurrentItem()) {
            case 0:
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("personalData", "tap_next",
                        "personalData-cycle-duration-tap_next-" + RegistrationPagerAdapter.COUNT_PAGES));
                int cycleDuration = ((CycleDurationFragment) pagerAdapter.getItem(0)).getCycleDuration();
                AuthRepository.getInstance().setCycleDuration(cycleDuration);
                viewPager.setCurrentItem(1, false);
                break;
            case 1:
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("personalData", "tap_next",
                        "personalData-enterFirstDay-tap_next-" + RegistrationPagerAdapter.COUNT_PAGES));
                String selectedDate = ((FirstDayLastCycleFragment) pagerAdapter.getItem(1)).getSelectedDate();
                AuthRepository.getInstance().setFirstDayLastCycle(selectedDate);
                viewPager.setCurrentItem(2, false);
                break;
            case 2:
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("personalData", "tap_next",
                        "personalData-enterPeriodDuration-tap_next-" + RegistrationPagerAdapter.COUNT_PAGES));
                int periodDuration = ((PeriodDurationFragment) pagerAdapter.getItem(2)).getPeriodDuration();
                AuthRepository.getInstance().setPeriodDuration(periodDuration);
                // The transaction is committed only in the two branches that swap in another
                // screen; the other two branches register straight away.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                int ageLocal = AuthRepository.getInstance().getAge();
                // Order matters: guest mode wins over age, and the registration limit is checked
                // before the parental one. With a parental limit of 13 and a registration limit of
                // 16, age 17 gets the registration form, age 14 with a pending sync gets parent
                // approval, and age 14 without one registers as a guest.
                if (AuthRepository.getInstance().isGuestMode()) {

                    // Clearing the flag first means a later run of this routing no longer takes
                    // the guest branch.
                    AuthRepository.getInstance().setGuestMode(false);
                    finishRegistration();

                } else if (ageLocal >= AppConfig.getInstance().getAgeLimitRegistration()) {
                    transaction.replace(R.id.frame_container, RegistrationFragment.newInstance());
                    // Added to the back stack so Back returns to this slider, and so the close
                    // button's pop loop removes it as well.
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else if (ageLocal >= AppConfig.getInstance().getAgeLimitParental()
                        && AuthRepository.getInstance().isPendingSync()) {
                    transaction.replace(R.id.frame_container, ParentApprovalFragment.newInstance());
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    finishRegistration();
                }
                break;
        }
    }

    private void handleDoNotKnow() {
        FragmentManager fm;
        switch (viewPager.getCurrentItem()) {
            case 0:
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("personalData", "tap_donotknow",
                        "personalData-enterCycleDuration-tap_donotknow-" + 1));
                ExplainDialogFragment dialog = ExplainDialogFragment.newInstance(R.string.default_cycle_text,
                        R.drawable.calendar_28);
                // Targeting this fragment with code 1001 is what routes the dialog's result into
                // case 1001 of onActivityResult.
                dialog.setTargetFragment(this, 1001);
                fm = getFragmentManager();
                dialog.show(fm.beginTransaction(), ExplainDialogFragment.TAG);
                break;
            case 1:
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("personalData", "tap_donotknow",
                        "personalData-enterFirstDay-tap_donotknow-" + 2));
                // Skipping the first-day page stores an empty string through setFirstDayLastCycle
                // before moving on.
                AuthRepository.getInstance().setFirstDayLastCycle("");
                viewPager.setCurrentItem(2, false);
                break;
            case 2:
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("personalData", "tap_donotknow",
                        "personalData-enterPeriodDuration-tap_donotknow-" + 1));
                dialog = ExplainDialogFragment.newInstance(R.string.default_period_text,
                        R.drawable.calendar_5);
                dialog.setTargetFragment(this, 1002);
                fm = getFragmentManager();
                dialog.show(fm.beginTransaction(), ExplainDialogFragment.TAG);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_slider, container, false);

        progressView = view.findViewById(R.id.progress_view);
        viewPager = (ViewPager) view.findViewById(R.id.authViewpager);
        indicatorList = (RecyclerView) view.findViewById(R.id.images_indicator_list);
        nextButton = (Button) view.findViewById(R.id.next_button);
        closeButton = (ImageButton) view.findViewById(R.id.close_button);
        doNotKnowLink = view.findViewById(R.id.i_do_not_know_link);

        // setupViewPager configures both viewPager and indicatorList, so they must be bound first.
        setupViewPager();

        nextButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        doNotKnowLink.setOnClickListener(this);
        // finishRegistration depends on this registration to hear back through onUserType or
        // onError.
        AuthRepository.getInstance().setRegisterCallback(this);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    // The confirmed default of 28 is stored through setCycleDuration, the same
                    // setter page 0 uses for its own value.
                    AuthRepository.getInstance().setCycleDuration(28);
                    viewPager.setCurrentItem(1, false);
                }
                break;
            case 1002:
                if (resultCode == Activity.RESULT_OK) {
                    // The confirmed default of 5 is stored through setPeriodDuration. The routing
                    // below is the same as Next on page 2: guest mode first, then the age rules.
                    AuthRepository.getInstance().setPeriodDuration(5);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    int ageLocal = AuthRepository.getInstance().getAge();
                    if (AuthRepository.getInstance().isGuestMode()) {
                        AuthRepository.getInstance().setGuestMode(false);
                        finishRegistration();
                    } else if (ageLocal >= AppConfig.getInstance().getAgeLimitRegistration()) {
                        transaction.replace(R.id.frame_container, RegistrationFragment.newInstance());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else if (ageLocal >= AppConfig.getInstance().getAgeLimitParental()
                            && AuthRepository.getInstance().isPendingSync()) {
                        transaction.replace(R.id.frame_container, ParentApprovalFragment.newInstance());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else {
                        finishRegistration();
                    }
                }
                break;
        }
    }

    @Override
    public void onError(APIError error) {
        hideProgress();
        nextButton.setEnabled(true);
        if (getView() != null){
            if (error != null && error.message() != null) {
                Snackbar.make(getView(), error.message(), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onUserType(AuthContract.UserType type) {
        hideProgress();
        UserPrefs.getInstance().setAuthStatus(AuthStatus.GUEST);
        // clean up encrypted email field
        UserPrefs.getInstance().setEncryptedEmail("");
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    /**
     * Wires the pager, its page listener and the dot indicator. The offscreen limit of COUNT_PAGES
     * - 1, here 2, keeps all three pages alive, so the getters read from live fragments whichever
     * page is shown.
     */
    public void setupViewPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new RegistrationPagerAdapter(getChildFragmentManager());
        }
        viewPager.setOffscreenPageLimit(RegistrationPagerAdapter.COUNT_PAGES - 1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Swipes bypass handleNext, so every scroll callback stores the value of the page at
        // position; while dragging from page 0 towards page 1 that is the cycle duration.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                switch (position) {
                    case 0:
                        int cycleDuration = ((CycleDurationFragment) pagerAdapter.getItem(0)).getCycleDuration();
                        AuthRepository.getInstance().setCycleDuration(cycleDuration);
                        break;
                    case 1:
                        String selectedDate = ((FirstDayLastCycleFragment) pagerAdapter.getItem(1)).getSelectedDate();
                        AuthRepository.getInstance().setFirstDayLastCycle(selectedDate);
                        break;
                    case 2:
                        int periodDuration = ((PeriodDurationFragment) pagerAdapter.getItem(2)).getPeriodDuration();
                        AuthRepository.getInstance().setPeriodDuration(periodDuration);
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dots in step with the page, including the moves made by setCurrentItem
                // from the buttons and dialogs.
                indicatorAdapter.setSelectedPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setVisibility(View.VISIBLE);

        // One dot per page, COUNT_PAGES in total.
        indicatorAdapter = new DotIndicatorAdapter(getActivity(), RegistrationPagerAdapter.COUNT_PAGES, 0, false);
        indicatorList.setAdapter(indicatorAdapter);
        // The indicator list runs horizontally, with the dot_margin dimension passed as the last
        // spacing value of the decoration.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        int margin = getResources().getDimensionPixelOffset(R.dimen.dot_margin);
        indicatorList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, margin));
        indicatorList.setLayoutManager(layoutManager);
    }

    /**
     * Starts guest registration and locks Next behind the progress view until onUserType or
     * onError answers.
     */
    public void finishRegistration() {
        AuthRepository.getInstance().registerAsGuest();
        nextButton.setEnabled(false);
        showProgress();
    }

    @Override
    void trackScreen() {
        super.trackScreen("RegistrationSliderScreen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Asks the repository to cancel the registration started by finishRegistration whenever
        // this view is torn down.
        AuthRepository.getInstance().cancelRegistration();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button:
                handleNext();
                break;
            case R.id.close_button:
                // popBackStack only queues a pop, so the count stays fixed during the loop; with
                // two entries two pops are queued, and executePendingTransactions then runs them
                // together.
                FragmentManager manager = getFragmentManager();
                for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                    manager.popBackStack();
                }
                manager.executePendingTransactions();
                break;
            case R.id.i_do_not_know_link:
                handleDoNotKnow();
                break;
        }
    }

    /**
     * Serves the three fixed pages. getItem creates each page fragment on its first request and
     * returns the same instance afterwards, which lets the outer fragment cast and read from
     * getItem at any time; a position outside 0 to 2 returns null.
     */
    public class RegistrationPagerAdapter extends FragmentPagerAdapter {
        public static final int COUNT_PAGES = 3;
        private CycleDurationFragment cycleFragment;
        private FirstDayLastCycleFragment firstDayFragment;
        private PeriodDurationFragment periodFragment;

        RegistrationPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (cycleFragment == null) {
                        cycleFragment = CycleDurationFragment.newInstance();
                    }
                    fragment = cycleFragment;
                    break;
                case 1:
                    if (firstDayFragment == null) {
                        firstDayFragment = FirstDayLastCycleFragment.newInstance();
                    }
                    fragment = firstDayFragment;
                    break;
                case 2:
                    if (periodFragment == null) {
                        periodFragment = PeriodDurationFragment.newInstance();
                    }
                    fragment = periodFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return COUNT_PAGES;
        }

    }

}
