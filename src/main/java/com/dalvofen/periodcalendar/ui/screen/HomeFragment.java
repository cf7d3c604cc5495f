/*
 * Builds the home screen: a toolbar title for today, cycle-day and prediction texts, a horizontal
 * list of today's moods, a period start/stop button, a button that opens MoodActivity, and one
 * shared banner whose content refreshBanner picks. onCreateView finds the views, loads today's Day
 * from CalendarRepository into currentDay, and then fills each part; the view fields are reused
 * later by click handlers and onActivityResult. Whether the repository is tracking a period
 * decides the button look, the banner choice and the analytics labels. Banner taps open the test,
 * absorbency finder, product or news details screens, and a RESULT_OK return from MoodActivity
 * reloads today's moods.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.data.news.NewsRepository;
import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.model.NewsItem;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.MoodActivity;
import com.dalvofen.periodcalendar.ui.activity.NewsDetailsActivity;
import com.dalvofen.periodcalendar.ui.adapter.MoodListAdapter;
import com.dalvofen.periodcalendar.ui.widget.SpacingItemDecoration;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.dalvofen.periodcalendar.util.HtmlLinks;
import com.dalvofen.periodcalendar.util.LocaleUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.Calendar;

public class HomeFragment extends BaseFragment {
    public static final String TAG = HomeFragment.class.getSimpleName();
    private LinearLayout homeBanner;
    private TextView adviceTitleView;
    private TextView newsTitleView;
    private TextView newsLinkView;
    private RecyclerView moodListView;
    private Button periodButton;
    private ImageView addMarkerButton;
    private TextView cycleDayMessage;
    private TextView predictionMessage;

    private MoodListAdapter moodAdapter;
    /**
     * Today's Day from CalendarRepository; it feeds the title, the mood list and the MoodActivity
     * intent, and it is reloaded after a RESULT_OK result.
     */
    private Day currentDay;

    public HomeFragment() {
    }

    /**
     * Use this factory method to create a new instance of this fragment
     *
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Builds the title from the today string, a comma and a space, then DateUtil's day-and-month
     * text for the given day. If the activity has no support action bar, the title is left as it
     * was.
     */
    private void updateTitle(Day currentDay) {
        String day = DateUtil.formatDayMonthName(currentDay);
        StringBuilder toolbarTitleBuilder = new StringBuilder();
        toolbarTitleBuilder.append(getString(R.string.today)).append(", ").append(day);

        android.support.v7.app.ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(toolbarTitleBuilder.toString());
        }
    }

    /**
     * Fills the shared banner from a featured news item, and a tap opens NewsDetailsActivity with
     * the item as an extra. A null item changes nothing, so the banner keeps whatever visibility,
     * texts and click listener the layout or an earlier banner call left.
     */
    private void showNewsBanner(final NewsItem newsItem) {
        if (newsItem != null) {
            adviceTitleView.setText(getString(R.string.today_advice));
            homeBanner.setVisibility(View.VISIBLE);

            newsTitleView.setText(newsItem.getTitle());

            String url = newsItem.getSourceURL();
            if (url == null || url.isEmpty()) {
                // GONE removes the link line from the layout, while the other banners use
                // INVISIBLE, which keeps its space.
                newsLinkView.setVisibility(View.GONE);
            } else {
                newsLinkView.setVisibility(View.VISIBLE);
                newsLinkView.setText(HtmlLinks.stripWwwHost(newsItem.getSourceURL()));
            }

            // setOnClickListener holds one listener, so each banner method replaces the tap action
            // of the banner shown before it.
            homeBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics label says periodStarted while tracking is enabled and
                    // periodStopped otherwise; every handler in this class that logs an event uses
                    // the same split.
                    if (CalendarRepository.getInstance().isTrackingEnabled()) {
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("homeScreen",
                                "tap_news", "homeScreen-periodStarted-tap_news-1"));
                    } else {
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("homeScreen",
                                "tap_news", "homeScreen-periodStopped-tap_news-1"));
                    }
                    // Open Details Activity for this news item
                    Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                    // Putting an object in an Intent extra needs NewsItem to be Parcelable or
                    // Serializable.
                    intent.putExtra("com.dalvofen.periodcalendar.ui.activity.extra_news_item", newsItem);
                    getActivity().startActivity(intent);
                }
            });
        }

    }

    /**
     * Called again after each period button tap, so the shown day count follows the new cycle
     * start.
     */
    private void updateCycleDay() {
        cycleDayMessage.setText(DateUtil.getCycleDayText(getContext()));

    }

    /**
     * Switches the text and backgrounds on the tracking flag. While a period is tracked, the
     * button offers ending it and the marker uses btnfloating; otherwise the button offers
     * starting one and the marker uses btnfloating_red. The prediction text is also recomputed, so
     * it is refreshed after each toggle.
     */
    private void updatePeriodButton() {
        if (CalendarRepository.getInstance().isTrackingEnabled()) {
            periodButton.setText(R.string.period_ended);
            periodButton.setBackground(getResources().getDrawable(R.drawable.button_stop_period));
            addMarkerButton.setBackground(getResources().getDrawable(R.drawable.btnfloating));
        } else {
            periodButton.setText(R.string.period_started);
            periodButton.setBackground(getResources().getDrawable(R.drawable.button_start_period));
            addMarkerButton.setBackground(getResources().getDrawable(R.drawable.btnfloating_red));
        }
        predictionMessage.setText(DateUtil.getPredictionText(getActivity()));
    }

    /**
     * Picks one banner from the protection setting and the cycle state, starting from NEWS, and
     * then shows it. NONE and SHOW_POPUP give FIRST_TEST, and ANSWER_TEST gives NEWS. PASSED_TEST
     * gives TEST while tracking, unless a test result is recent, or RECOMMENDED_PRODUCT near the
     * end of a cycle when not tracking. Any other setting keeps NEWS.
     */
    private void refreshBanner() {
        UserPrefs prefs = UserPrefs.getInstance();
        // Serves both as the default hour limit before a repeat test is offered and as the number
        // of days before the expected cycle end at which products are recommended.
        final int MISSING_TEST_THRESHOLD = 3;
        BannerType bannerType = BannerType.NEWS;
        switch (prefs.getProtectionSetting()) {
            case NONE:
            case SHOW_POPUP:
                bannerType = BannerType.FIRST_TEST;
                break;
            case ANSWER_TEST:
                bannerType = BannerType.NEWS;
                break;
            case PASSED_TEST:
                if (CalendarRepository.getInstance().isTrackingEnabled()) {
                    bannerType = BannerType.TEST;
                    String lastTestTime = prefs.getLastTestResultTime();
                    if (lastTestTime != null && !lastTestTime.isEmpty()) {
                        // The hour limit is the stored tampon reminder interval when that reminder is on,
                        // else 3. Example: with the flag off and hoursBetween returning 2, 2 < 3,
                        // so NEWS replaces TEST. With no stored test-result time, TEST stays.
                        int hourLimit = prefs.isTamponReminderEnabled() ? prefs.getTamponReminderHours() : MISSING_TEST_THRESHOLD;
                        if (DateUtil.hoursBetween(Calendar.getInstance(), DateUtil.parseIsoDateTime(lastTestTime)) < hourLimit) {
                            bannerType = BannerType.NEWS;
                        }
                    }
                } else {
                    // Not tracking, so this checks how close the expected cycle end is. With a
                    // length of 28 and 26 days since the cycle start, 28 - 26 + 1 = 3 <= 3, so
                    // products may be recommended; at 25 days the result is 4 and NEWS stays. A
                    // length of -1 or a day count of 0 or less also keeps NEWS.
                    int cycleLength = CalendarRepository.getInstance().getCycleLength();
                    int daysIntoCycle = DateUtil.daysSince(CalendarRepository.getInstance().getCycleStart());

                    if (cycleLength != -1 && daysIntoCycle > 0 && cycleLength - daysIntoCycle + 1 <= MISSING_TEST_THRESHOLD) {
                        // An absorbency level of -1 keeps NEWS; the recommended banner later passes
                        // this value to ProductFragment.
                        if (prefs.getAbsorbencyLevel() != -1) {
                            bannerType = BannerType.RECOMMENDED_PRODUCT;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Show appropriate banner
        if (bannerType == BannerType.NEWS) {
            // The featured item is looked up for the language returned by
            // LocaleUtils.getLanguage().
            NewsItem newsItem = NewsRepository.getInstance().getFeaturedNews(LocaleUtils.getLanguage());
            showNewsBanner(newsItem);
        } else {
            switch (bannerType) {
                case FIRST_TEST:
                    showFirstTestBanner();
                    break;
                case TEST:
                    showTestBanner();
                    break;
                case RECOMMENDED_PRODUCT:
                    showRecommendedBanner();
                    break;
                case NEWS:
                default:
                    break;
            }
        }
    }

    /**
     * currentDay must be set before this call, because its moods replace the adapter's list.
     */
    private void refreshMoods() {
        moodAdapter.setMoodIds(currentDay.getAllMoods());
        // Block scrolling while all moods fit on screen
        if (moodAdapter.getItemCount() <= 3) {
            // Returning true consumes every touch before the RecyclerView handles it, so no drag
            // can begin. For example, three moods block scrolling, while four take the else branch
            // and remove the listener with null.
            moodListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });
        } else {
            moodListView.setOnTouchListener(null);
        }
    }

    /**
     * Shows the invitation to take the first test. A tap replaces the main container with
     * TestFragment and adds it to the back stack, so Back returns here. commitAllowingStateLoss
     * runs the transaction even after the activity state has been saved, at the cost of that
     * change possibly being lost on restore.
     */
    private void showFirstTestBanner() {
        homeBanner.setVisibility(View.VISIBLE);
        newsLinkView.setVisibility(View.INVISIBLE);
        adviceTitleView.setText(getString(R.string.test));
        newsTitleView.setText(getString(R.string.banner_msg_first_test));

        homeBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CalendarRepository.getInstance().isTrackingEnabled()) {
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("homeScreen",
                            "tap_first_test", "homeScreen-periodStarted-tap_first_test-3"));
                } else {
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("homeScreen",
                            "tap_first_test", "homeScreen-periodStopped-tap_first_test-3"));
                }
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, TestFragment.newInstance(), TestFragment.TAG)
                        .addToBackStack(TestFragment.TAG)
                        .commitAllowingStateLoss();
            }
        });
    }

    /**
     * Works like the first-test banner, but a tap opens
     * AbsorbencyFinderFragment.newInstance(false), which is also added to the back stack.
     */
    private void showTestBanner() {
        homeBanner.setVisibility(View.VISIBLE);
        newsLinkView.setVisibility(View.INVISIBLE);
        adviceTitleView.setText(getString(R.string.banner_title_test));
        newsTitleView.setText(getString(R.string.banner_msg_test));

        homeBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CalendarRepository.getInstance().isTrackingEnabled()) {
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("homeScreen",
                            "tap_test", "homeScreen-periodStarted-tap_test-2"));
                } else {
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("homeScreen",
                            "tap_test", "homeScreen-periodStopped-tap_test-2"));
                }
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, AbsorbencyFinderFragment.newInstance(false), AbsorbencyFinderFragment.TAG)
                        .addToBackStack(AbsorbencyFinderFragment.TAG)
                        .commitAllowingStateLoss();
            }
        });
    }

    /**
     * Shows the recommended-products banner. Unlike the test banners, its tap replaces the
     * container with ProductFragment without adding to the back stack, so Back does not return to
     * this screen.
     */
    private void showRecommendedBanner() {
        if (CalendarRepository.getInstance().isTrackingEnabled()) {
            AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("homeScreen",
                    "tap_recommended_products", "homeScreen-periodStarted-tap_recommended_products-4"));
        } else {
            AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("homeScreen",
                    "tap_recommended_products", "homeScreen-periodStopped-tap_recommended_products-4"));
        }
        homeBanner.setVisibility(View.VISIBLE);
        newsLinkView.setVisibility(View.INVISIBLE);
        adviceTitleView.setText(getString(R.string.banner_title_recommended));
        newsTitleView.setText(getString(R.string.banner_msg_recommended));

        homeBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The absorbency level is read at tap time, not when the banner was chosen.
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, ProductFragment.newInstance("recommended",
                                UserPrefs.getInstance().getAbsorbencyLevel()), ProductFragment.TAG)
                        .commitAllowingStateLoss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_home, container, false);

        homeBanner = (LinearLayout) view.findViewById(R.id.home_banner);
        // This call makes the fragment's onCreateOptionsMenu run, and that method clears the menu.
        setHasOptionsMenu(true);

        adviceTitleView = (TextView) view.findViewById(R.id.featured_news_title);
        newsTitleView = (TextView) view.findViewById(R.id.featured_news_details);
        newsLinkView = (TextView) view.findViewById(R.id.featured_news_link);

        moodListView = (RecyclerView) view.findViewById(R.id.home_mood_list_view);

        // Horizontal orientation
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // A horizontal, non-reversed layout shows the moods in a single row.
        moodListView.setLayoutManager(linearLayoutManager);

        // Only the fourth of the four spacing values is nonzero, taken from
        // main_mood_left_second_margin.
        moodListView.addItemDecoration(new SpacingItemDecoration(
                0,
                0,
                0,
                getContext().getResources().getDimensionPixelOffset(R.dimen.main_mood_left_second_margin)));
        // Logs one event each time a drag starts. While refreshMoods blocks touches, which happens
        // with three moods or fewer, no drag can start, so nothing is logged.
        moodListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The user started dragging the list
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (CalendarRepository.getInstance().isTrackingEnabled()) {
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("homeScreen",
                                "scroll_emoji", "homeScreen-periodStarted-scroll_emoji-5"));
                    } else {
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("homeScreen",
                                "scroll_emoji", "homeScreen-periodStopped-scroll_emoji-5"));
                    }
                }
            }
        });

        moodAdapter = new MoodListAdapter();
        moodListView.setAdapter(moodAdapter);

        periodButton = (Button) view.findViewById(R.id.period_button);
        addMarkerButton = (ImageView) view.findViewById(R.id.add_marker_button);
        // Must be loaded before refreshMoods, updateTitle and the marker click read it.
        currentDay = CalendarRepository.getInstance().getToday();

        cycleDayMessage = (TextView) view.findViewById(R.id.cycle_day_message);
        // Each view field is assigned just before the call that writes to it; calling the update
        // first would use a null field.
        updateCycleDay();

        predictionMessage = (TextView) view.findViewById(R.id.prediction_message);
        predictionMessage.setText(DateUtil.getPredictionText(getActivity()));

        // homeBanner and the three banner text views are found above, and refreshBanner writes to
        // all of them.
        refreshBanner();

        // Opens MoodActivity with today's Day under key_day and request code 2; onActivityResult
        // reloads the moods when MoodActivity returns RESULT_OK.
        addMarkerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CalendarRepository.getInstance().isTrackingEnabled()) {
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("homeScreen",
                            "tap_add_emoji", "homeScreen-periodStarted-tap_add_emoji-6"));
                } else {
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("homeScreen",
                            "tap_add_emoji", "homeScreen-periodStopped-tap_add_emoji-6"));
                }
                Intent intent = new Intent(getActivity(), MoodActivity.class);
                intent.putExtra("key_day", currentDay);
                startActivityForResult(intent, 2);
            }
        });

        refreshMoods();

        updatePeriodButton();

        updateTitle(currentDay);

        // Toggles the period: while tracking, updateCycleStart(false) ends it; otherwise
        // updateCycleStart(true) starts it. The repository changes before the refresh calls
        // because they read the tracking flag again. For example, after a PASSED_TEST user starts
        // a period, refreshBanner sees tracking enabled and can switch to the test banner.
        periodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CalendarRepository.getInstance().isTrackingEnabled()) {
                    CalendarRepository.getInstance().updateCycleStart(false);
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("homeScreen",
                            "tap_stop_period", "homeScreen-periodStarted-tap_stop_period-7"));
                } else {
                    CalendarRepository.getInstance().updateCycleStart(true);
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("homeScreen",
                            "tap_start_period", "homeScreen-periodStopped-tap_start_period-7"));
                }
                // Update banner and button, as there may be a new priority banner now.
                refreshBanner();
                updatePeriodButton();
                updateCycleDay();
            }
        });

        return view;
    }

    /**
     * requestCode is not checked, so any activity started from here that finishes with RESULT_OK
     * reloads today's Day and the mood list; other result codes leave both unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == android.app.Activity.RESULT_OK) {
            currentDay = CalendarRepository.getInstance().getToday();
            refreshMoods();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes every item already in the menu, so the home screen shows no menu
        // actions.
        menu.clear();
    }

    @Override
    void trackScreen() {
        // Reports this screen as HomeScreen through the inherited trackScreen(String).
        super.trackScreen("HomeScreen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The banner kinds refreshBanner chooses between. NEWS is both its starting value and its
     * fallback.
     */
    private enum BannerType {
        NEWS,
        TEST,
        FIRST_TEST,
        RECOMMENDED_PRODUCT
    }
}
