/*
 * Hosts the app's main screens in one fragment container, R.id.frame_container, and drives
 * navigation through a side drawer whose numeric item identifiers map to screens. Drawer taps
 * build and swap fragments. Back-stack changes flow back through onBackStackChanged to
 * re-highlight the matching drawer item. They also switch between a swipeable drawer with a menu
 * icon and a locked drawer with an up arrow. The static selectedDrawerId is shared by these paths:
 * it records the item whose screen is shown and stops a tap on that same item from reloading it.
 * onCreate must set the theme before inflating the layout, and set up the toolbar before
 * setupDrawer, because setupDrawer reads theme icons and attaches to that toolbar.
 */
package com.dalvofen.periodcalendar.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvofen.periodcalendar.AppConfig;
import com.dalvofen.periodcalendar.NotificationScheduler;
import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.callback.FragmentCallback;
import com.dalvofen.periodcalendar.ui.callback.LoadingCallback;
import com.dalvofen.periodcalendar.ui.screen.AbsorbencyFinderFragment;
import com.dalvofen.periodcalendar.ui.screen.AboutFragment;
import com.dalvofen.periodcalendar.ui.screen.BaseFragment;
import com.dalvofen.periodcalendar.ui.screen.CalendarFragment;
import com.dalvofen.periodcalendar.ui.screen.ExploreAppsFragment;
import com.dalvofen.periodcalendar.ui.screen.FaqFragment;
import com.dalvofen.periodcalendar.ui.screen.HomeFragment;
import com.dalvofen.periodcalendar.ui.screen.InappErrorFragment;
import com.dalvofen.periodcalendar.ui.screen.NewsCategoryFragment;
import com.dalvofen.periodcalendar.ui.screen.NewsListFragment;
import com.dalvofen.periodcalendar.ui.screen.ProductFragment;
import com.dalvofen.periodcalendar.ui.screen.ProfileFragment;
import com.dalvofen.periodcalendar.ui.screen.SadFaceErrorFragment;
import com.dalvofen.periodcalendar.ui.screen.SettingsFragment;
import com.dalvofen.periodcalendar.ui.screen.StartSurveyFragment;
import com.dalvofen.periodcalendar.ui.screen.StatisticsFragment;
import com.dalvofen.periodcalendar.ui.screen.TestFragment;
import com.dalvofen.periodcalendar.ui.screen.TestPageFragment;
import com.dalvofen.periodcalendar.ui.screen.TestResultFragment;
import com.dalvofen.periodcalendar.ui.screen.ChooseAbsorbencyFragment;
import com.dalvofen.periodcalendar.util.AbsorbencyUtils;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.dalvofen.periodcalendar.util.LocaleUtils;
import com.dalvofen.periodcalendar.util.NetworkUtils;
import com.dalvofen.periodcalendar.util.ThemeUtils;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.List;

/**
 * The implemented interfaces provide onBackStackChanged, onErrorAction, onDialogResult and
 * setLoading, the entry points through which the fragment manager and other code report back to
 * this activity.
 */
public class MainActivity extends BaseActivity
        implements FragmentManager.OnBackStackChangedListener, InappErrorFragment.ErrorActionListener, FragmentCallback, LoadingCallback {

    public static final String TAG = MainActivity.class.getSimpleName();
    private com.mikepenz.materialdrawer.Drawer drawer = null;
    private TextView emailView = null;
    private TextView nameView = null;
    private FragmentManager fragmentManager;
    private Toolbar toolbar;
    /**
     * Bound to the looper of the thread that creates the activity, so the delayed survey
     * transaction runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Guards the token-prolong request in onCreate so it is sent at most once per activity
     * instance.
     */
    private boolean prolongRequested = false;

    /**
     * Static, so it outlives a single instance; it holds a drawer identifier such as 2 for home,
     * or -1 when none is recorded yet.
     */
    private static int selectedDrawerId;

    /**
     * Whole years since the stored birthday, computed once in onCreate and reused by the theme
     * choice, the statistics gate and the login button.
     */
    private int userAge;

    /**
     * Opened with ACTION_VIEW from drawer items 10 and 11.
     */
    public static final Uri DEVCHAT_URI = Uri.parse("https://social.example/channel-one");
    public static final Uri DISCREET_URI = Uri.parse("https://social.example/channel-two");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);

        // After a recreation the framework restores the old fragments, so each is removed. The
        // drawer's initial selection in setupDrawer then builds the visible screen from scratch
        // instead of stacking it on restored ones. commitAllowingStateLoss lets these removals go
        // through right after state restore.
        if (savedInstanceState != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for (Fragment f : fragments) {
                    if (f != null) {
                        fragmentManager.beginTransaction()
                                .remove(f)
                                .commitAllowingStateLoss();
                    }
                }
            }
        }
        // An age from minAge up to but not including maxAge gets the underage theme; e.g. if the
        // limits were 13 and 18, age 15 gets AppThemeUnderage while 18 gets AppTheme. The theme
        // must be set before setContentView and setupDrawer, which resolves its icons from theme
        // attributes.
        userAge = DateUtil.yearsSince(UserPrefs.getInstance().getBirthday());
        if(userAge >= AppConfig.getInstance().getMinAge() && userAge < AppConfig.getInstance().getMaxAge()) {
            setTheme(R.style.AppThemeUnderage);
        } else {
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_main);
        // Reset because the static value may still hold an identifier from an earlier instance,
        // which would make onItemClick ignore the first selection of that item.
        selectedDrawerId = -1;

        // The toolbar is set up before setupDrawer because the drawer builder attaches to it.
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);

        setupDrawer();

        // Only registered users register the connectivity receiver and ask the server to prolong
        // their token, and only when the network is up. Both callbacks are empty, so success or
        // failure changes nothing here.
        if (UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED) {
            PeriodCalendarApp.registerConnectivityReceiver();
            if (NetworkUtils.isNetworkAvailable() && !prolongRequested) {
                prolongRequested = true;
                Api.getApiService().prolongToken().enqueue(new retrofit2.Callback<Void>() {
                    @Override
                    public void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
                    }

                    @Override
                    public void onFailure(retrofit2.Call<Void> call, Throwable t) {
                    }
                });
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A new intent delivered to the running activity restarts it instead. finish followed by
        // startActivity makes onCreate run again, and setupDrawer then reads the new intent's
        // action as the drawer item to open.
        super.onNewIntent(intent);
        finish();
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar home/up button behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Without a drawer there is no screen navigation to undo, so back just finishes the
        // activity.
        if (drawer != null) {
            // An open drawer takes the first back press and only closes.
            if (drawer.isDrawerOpen()) {
                drawer.closeDrawer();
            } else {
                final Fragment homeFragment = fragmentManager.findFragmentByTag(HomeFragment.TAG);
                // Reads as (home shown) || (back stack not empty): in both cases default back
                // handling applies, popping the last entry or leaving the app from home. Otherwise
                // a root screen other than home is shown, e.g. Calendar opened from the drawer
                // with no back-stack entry. In that case back returns to Home instead of closing
                // the app.
                if (homeFragment != null && homeFragment.isVisible() || this.fragmentManager.getBackStackEntryCount() > 0) {
                    super.onBackPressed();
                } else {
                    // The stack is cleared inclusively first so no leftover entry can later pop on
                    // top of the new home screen.
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, HomeFragment.newInstance(), HomeFragment.TAG)
                            .commitAllowingStateLoss();
                    drawer.setSelection(2L);
                }
                // Rebuilds the options menu for whichever screen is now shown.
                invalidateOptionsMenu();
            }

        } else {
            finish();
        }
    }

    @Override
    public void onErrorAction(InappErrorFragment.ErrorType type) {
        switch (type) {
            case TRY_AGAIN:
                break;
        }
    }

    // Back stack changed: keep the drawer selection and lock state in sync
    @Override
    public void onBackStackChanged() {
        // syncDrawerWithFragment highlights through the non-firing setSelection, so
        // re-highlighting never reloads the screen.
        syncDrawerWithFragment();
        updateDrawerLock();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Long-term reminders are off while the activity is visible and switched back on in
        // onStop, so they apply only while the user is away.
        NotificationScheduler.getInstance().setLongTermReminders(false);
    }

    @Override
    public void onStop() {
        NotificationScheduler.getInstance().setLongTermReminders(true);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The survey prompt is armed only while the protection setting is still NONE. It fires
        // after 20000 ms in the foreground, and onPause cancels it, so leaving and returning
        // restarts the full wait.
        if (UserPrefs.getInstance().getProtectionSetting() == AbsorbencyUtils.PopupState.NONE) {
            handler.postDelayed(inactivityRunnable, 20000L);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(inactivityRunnable);
    }

    /**
     * Re-checks the setting because it may have changed during the wait. The survey goes on the
     * back stack, so back returns to the previous screen, and the drawer locks with an up arrow
     * while it shows.
     */
    private Runnable inactivityRunnable = new Runnable() {
        @Override
        public void run() {
            if (UserPrefs.getInstance().getProtectionSetting() == AbsorbencyUtils.PopupState.NONE) {
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.appearance_to_left,
                                R.anim.exit_to_left,
                                R.anim.appearance_to_right,
                                R.anim.exit_to_right)
                        .replace(R.id.frame_container,
                                StartSurveyFragment.newInstance(),
                                StartSurveyFragment.TAG).addToBackStack(StartSurveyFragment.TAG).commitAllowingStateLoss();
            }
        }
    };


    @Override
    public void onDialogResult(Fragment fragment, String tag, boolean isCancelled) {
        if (fragmentManager != null) {
            // popBackStackImmediate clears the whole stack synchronously, so the replace below
            // lands on an empty stack as a root screen. Unlike the drawer transactions, this one
            // uses commit(), so it must run before the activity saves its state.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (!isCancelled) {
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_container, fragment, tag)
                        .commit();
            }
            // Runs even when the dialog was cancelled and nothing replaced the screen, so the
            // highlight follows the given tag in both cases.
            highlightDrawerItem(tag);
        }
    }

    private void syncDrawerWithFragment() {
        if (fragmentManager != null) {
            // The tag of whatever fragment occupies frame_container decides the highlighted item;
            // a fragment without a tag leaves the drawer unchanged.
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_container);
            if (currentFragment != null) {
                String tag = currentFragment.getTag();
                highlightDrawerItem(tag);
            }
        }
    }

    /**
     * Maps a fragment tag to its drawer identifier and highlights it with setSelection(id, false),
     * which does not fire onItemClick, so the screen is not reloaded. Recording the identifier
     * makes a later tap on that item a no-op. Unlisted tags, such as the profile or survey
     * screens, leave the selection and selectedDrawerId as they were.
     */
    private void highlightDrawerItem(String tag) {
        if (tag != null && drawer != null) {
            if (tag.equals(ProductFragment.TAG)) {
                drawer.setSelection(14L, false);
                selectedDrawerId = 14;
            } else if (tag.equals(TestFragment.TAG) || tag.equals(ChooseAbsorbencyFragment.TAG)
                    || tag.equals(AbsorbencyFinderFragment.TAG) || tag.equals(TestPageFragment.TAG)
                    || tag.equals(TestResultFragment.TAG)) {
                drawer.setSelection(13L, false);
                selectedDrawerId = 13;

            } else if (tag.equals(NewsListFragment.TAG)) {
                drawer.setSelection(5L, false);
                selectedDrawerId = 5;
            } else if (tag.equals(NewsCategoryFragment.TAG)) {
                drawer.setSelection(5L, false);
                selectedDrawerId = 5;
            } else if (tag.equals(HomeFragment.TAG)) {
                drawer.setSelection(2L, false);
                selectedDrawerId = 2;
            } else if (tag.equals(StatisticsFragment.TAG)) {
                drawer.setSelection(4L, false);
                selectedDrawerId = 4;
            } else if (tag.equals(CalendarFragment.TAG)) {
                drawer.setSelection(3L, false);
                selectedDrawerId = 3;
            } else if (tag.equals(NewsListFragment.TAG)) {
                drawer.setSelection(5L, false);
                selectedDrawerId = 5;
            } else if (tag.equals(SettingsFragment.TAG)) {
                drawer.setSelection(6L, false);
                selectedDrawerId = 6;
            } else if (tag.equals(SettingsFragment.TAG)) {
                drawer.setSelection(6L, false);
                selectedDrawerId = 6;
            } else if (tag.equals(AboutFragment.TAG)) {
                drawer.setSelection(7L, false);
                selectedDrawerId = 7;
            } else if (tag.equals(FaqFragment.simpleName)) {
                drawer.setSelection(9L, false);
                selectedDrawerId = 9;
            } else if (tag.equals(ExploreAppsFragment.simpleName)) {
                drawer.setSelection(8L, false);
                selectedDrawerId = 8;
            }
        }
    }

    private void setupDrawer() {
        // Loaded once from the app's assets and applied to every drawer item.
        Typeface fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/gotham/GothaProMed.otf");
        //create the drawer and remember the `Drawer` result object
        PrimaryDrawerItem drawerHome = new PrimaryDrawerItem().withIdentifier(2L)
                .withName(R.string.drawer_item_home)
                .withIcon(getResources().getDrawable(ThemeUtils.getThemeResourceId(this, R.attr.homeIcon)))
                .withTypeface(fontTypeface);

        // As with every item here, the identifier is the number that onItemClick,
        // highlightDrawerItem and the launch intent's action use for this screen. The icon comes
        // from a theme attribute, so it follows the age-based theme chosen in onCreate.
        PrimaryDrawerItem drawerCalendar = new PrimaryDrawerItem().withIdentifier(3L)
                .withName(R.string.drawer_item_calendar)
                .withIcon(getResources().getDrawable(ThemeUtils.getThemeResourceId(this, R.attr.calendarIcon)))
                .withTypeface(fontTypeface);

        PrimaryDrawerItem drawerStatistics = new PrimaryDrawerItem()
                .withIdentifier(4L)
                .withName(R.string.drawer_item_stats)
                .withIcon(getResources().getDrawable(ThemeUtils.getThemeResourceId(this, R.attr.statisticIcon)))
                .withTypeface(fontTypeface);

        PrimaryDrawerItem drawerNews = new PrimaryDrawerItem().withIdentifier(5L)
                .withName(R.string.drawer_item_news)
                .withIcon(getResources().getDrawable(ThemeUtils.getThemeResourceId(this, R.attr.newsIcon)))
                .withTypeface(fontTypeface);

        PrimaryDrawerItem drawerSettings = new PrimaryDrawerItem().withIdentifier(6L)
                .withName(R.string.drawer_item_settings)
                .withIcon(getResources().getDrawable(ThemeUtils.getThemeResourceId(this, R.attr.settingsIcon)))
                .withTypeface(fontTypeface);

        // Items 10 and 11 open external links rather than screens.
        PrimaryDrawerItem drawerDevChat = new PrimaryDrawerItem().withIdentifier(10L)
                .withName(R.string.vk_devchat)
                .withIcon(getResources().getDrawable(ThemeUtils.getThemeResourceId(this, R.attr.vkIcon)))
                .withTypeface(fontTypeface);

        PrimaryDrawerItem drawerDiscreet = new PrimaryDrawerItem().withIdentifier(11L)
                .withName(R.string.vk_discreet)
                .withIcon(getResources().getDrawable(ThemeUtils.getThemeResourceId(this, R.attr.vkIcon)))
                .withTypeface(fontTypeface);


        PrimaryDrawerItem drawerAbsorbencyFinder = new PrimaryDrawerItem().withIdentifier(13L)
                .withName(R.string.ab_finder_drawer_title)
                .withIcon(getResources().getDrawable(ThemeUtils.getThemeResourceId(this, R.attr.absFinderIcon)))
                .withTypeface(fontTypeface);

        PrimaryDrawerItem drawerProducts = new PrimaryDrawerItem().withIdentifier(14L)
                .withName(R.string.explore_our_products)
                .withIcon(getResources().getDrawable(ThemeUtils.getThemeResourceId(this, R.attr.productsIcon)))
                .withTypeface(fontTypeface);

        PrimaryDrawerItem drawerExploreApps = new PrimaryDrawerItem().withIdentifier(8L)
                .withName(R.string.drawer_item_explore_apps)
                .withTypeface(fontTypeface)
                .withIcon(getResources().getDrawable(ThemeUtils.getThemeResourceId(this, R.attr.exploreIcon)));

        PrimaryDrawerItem drawerAboutUs = new PrimaryDrawerItem().withIdentifier(7L)
                .withName(R.string.drawer_item_about_us)
                .withIcon(getResources().getDrawable(ThemeUtils.getThemeResourceId(this, R.attr.aboutIcon)))
                .withTypeface(fontTypeface);

        PrimaryDrawerItem drawerFaq = new PrimaryDrawerItem().withIdentifier(9L)
                .withName(R.string.drawer_item_faq)
                .withTypeface(fontTypeface)
                .withIcon(getResources().getDrawable(ThemeUtils.getThemeResourceId(this, R.attr.faqIcon)));


        DrawerBuilder drawerBuilder = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withOnDrawerNavigationListener(new com.mikepenz.materialdrawer.Drawer.OnDrawerNavigationListener() {
                    @Override
                    public boolean onNavigationClickListener(View view) {
                        // This listener is called when the toolbar shows the up arrow instead of
                        // the drawer indicator (see updateDrawerLock), and it acts as back.
                        // Leaving the news category picker this way is also tracked as a cancel
                        // event.
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
                        if (fragment != null && fragment.getTag() != null && fragment.getTag().equals(NewsCategoryFragment.TAG)) {
                            AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                                    "news",
                                    "tap_cancel",
                                    "news-pickTopic-tap_cancel-1"
                            ));
                        }
                        onBackPressed();
                        return true;
                    }
                })
                .addDrawerItems(drawerHome, drawerCalendar, drawerStatistics, drawerNews, drawerDevChat,
                        drawerDiscreet, drawerAbsorbencyFinder, drawerProducts, new com.mikepenz.materialdrawer.model.DividerDrawerItem(),
                        drawerSettings, drawerAboutUs, drawerFaq, drawerExploreApps)
                .withOnDrawerItemClickListener(new com.mikepenz.materialdrawer.Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {
                        if (drawerItem != null) {
                            String tag = null;
                            BaseFragment fragment = null;

                            android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            long id = drawerItem.getIdentifier();
                            // A tap on the item whose screen is already shown does nothing.
                            if (selectedDrawerId != id) {
                                if (id == 2L) {
                                    fragment = HomeFragment.newInstance();
                                    tag = HomeFragment.TAG;

                                } else if (id == 3L) {
                                    fragment = CalendarFragment.newInstance();
                                    tag = CalendarFragment.TAG;

                                } else if (id == 4L) {
                                    if (UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED) {
                                        fragment = StatisticsFragment.newInstance();
                                        tag = StatisticsFragment.TAG;
                                    } else {
                                        // Users awaiting parent confirmation go to AuthActivity.
                                        // Other unregistered users get an error dialog: at or
                                        // above the minimum age it offers login, and below it
                                        // offers only a close action with the minimum age in the
                                        // message.
                                        if(UserPrefs.getInstance().getAuthStatus() == AuthStatus.NEED_PARENT_CONFIRM) {
                                            startActivity(new Intent(MainActivity.this, AuthActivity.class));
                                        } else {
                                            if (userAge >= AppConfig.getInstance().getMinAge()) {
                                                // show() adds the dialog to this transaction and
                                                // commits it, so the dialog is a back-stack entry
                                                // that back dismisses.
                                                fragmentTransaction.addToBackStack(null);
                                                SadFaceErrorFragment errorFragment =
                                                        SadFaceErrorFragment.newInstance(
                                                                getString(R.string.view_statistic_error),
                                                                SadFaceErrorFragment.UserAction.ACTION_LOGIN);
                                                errorFragment.show(fragmentTransaction, SadFaceErrorFragment.TAG);
                                            } else {
                                                fragmentTransaction.addToBackStack(null);
                                                SadFaceErrorFragment errorFragment =
                                                        SadFaceErrorFragment.newInstance(
                                                                getString(R.string.view_statistic_young_error,
                                                                        AppConfig.getInstance().getMinAge()),
                                                                SadFaceErrorFragment.UserAction.ACTION_CLOSE);
                                                errorFragment.show(fragmentTransaction, SadFaceErrorFragment.TAG);
                                            }
                                        }
                                        // No screen changes, so the highlight returns to the
                                        // previous item. That item equals selectedDrawerId, so the
                                        // click this selection fires stops at the guard above.
                                        drawer.setSelection(selectedDrawerId);
                                        return false;
                                    }

                                } else if (id == 5L) {
                                    // The stored news language is the one of the chosen news
                                    // category. The list opens only when it equals the current
                                    // language code and chosen category ids are stored.
                                    String newsLanguage = UserPrefs.getInstance().getNewsLanguage();
                                    String selectedCategories = UserPrefs.getInstance().getSelectedNewsCategories();

                                    // For example, a stored news language of "en" with a current
                                    // language of "de" opens the category picker instead of the
                                    // list.
                                    if (!newsLanguage.isEmpty() && newsLanguage.equals(LocaleUtils.getLanguage())
                                            && selectedCategories != null && !selectedCategories.isEmpty()) {
                                        fragment = NewsListFragment.newInstance("");
                                        tag = NewsListFragment.TAG;
                                    } else {
                                        // The category ids are cleared, so the category picker is shown
                                        // again until a matching language and new category ids are
                                        // stored.
                                        UserPrefs.getInstance().setSelectedNewsCategories("");
                                        tag = NewsCategoryFragment.TAG;
                                        // The picker goes on the back stack under its tag, which
                                        // locks the drawer and shows the up arrow until the user
                                        // goes back.
                                        fragmentTransaction.addToBackStack(tag);
                                        fragment = NewsCategoryFragment.newInstance("");
                                    }

                                } else if (id == 6L) {
                                    fragment = SettingsFragment.newInstance();
                                    tag = SettingsFragment.TAG;

                                } else if (id == 7L) {
                                    fragment = AboutFragment.newInstance();
                                    tag = AboutFragment.TAG;
                                } else if (id == 8L) {
                                    fragment = ExploreAppsFragment.newInstance();
                                    tag = ExploreAppsFragment.simpleName;
                                } else if (id == 9L) {
                                    fragment = FaqFragment.newInstance();
                                    tag = FaqFragment.simpleName;
                                } else if (id == 12L) {
                                    // Identifier 12 opens nothing and only restores the previous
                                    // highlight.
                                    drawer.setSelection(selectedDrawerId);
                                    return false;
                                } else if (id == 13L) {
                                    // Until the test is passed, the test opens on the back stack
                                    // and the method returns before selectedDrawerId is updated.
                                    // The back-stack change then highlights item 13 through
                                    // syncDrawerWithFragment. Once the test is passed, the finder
                                    // opens directly as a root screen.
                                    if (UserPrefs.getInstance().getProtectionSetting() != AbsorbencyUtils.PopupState.PASSED_TEST) {
                                        fragmentTransaction
                                                .replace(R.id.frame_container,
                                                        TestFragment.newInstance(), TestFragment.TAG)
                                                .addToBackStack(TestFragment.TAG).commitAllowingStateLoss();
                                        return false;
                                    } else {
                                        fragment = AbsorbencyFinderFragment.newInstance(false);
                                        tag = AbsorbencyFinderFragment.TAG;
                                    }
                                } else if (id == 14L) {
                                    fragment = ProductFragment.newInstance(
                                            "product_pads", -1);
                                    tag = ProductFragment.TAG;

                                } else if (id == 10L) {
                                    // Records the tap, opens the link in whatever app handles
                                    // ACTION_VIEW for it, and keeps the previous item highlighted.
                                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                                            "social",
                                            "tap_devchat",
                                            "social-vkontakte-tap_devchat-1"
                                    ));
                                    Intent intent = new Intent(Intent.ACTION_VIEW, DEVCHAT_URI);
                                    startActivity(intent);
                                    drawer.setSelection(selectedDrawerId);
                                    return false;

                                } else if (id == 11L) {
                                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                                            "social",
                                            "tap_discreet",
                                            "social-vkontakte-tap_discreet-2"
                                    ));
                                    Intent intent = new Intent(Intent.ACTION_VIEW, DISCREET_URI);
                                    startActivity(intent);
                                    drawer.setSelection(selectedDrawerId);
                                    return false;

                                } else {
                                    // Any other identifier opens nothing.
                                    return false;
                                }

                                // Only screens that are actually opened reach this point. The
                                // replace adds no back-stack entry except for the news category
                                // picker, so drawer screens are roots and back from them goes home
                                // via onBackPressed.
                                selectedDrawerId = (int) id;
                                //replace the fragment
                                fragmentTransaction.replace(R.id.frame_container,
                                        fragment, tag).commitAllowingStateLoss();
                            }
                        }

                        return false;
                    }
                });

        // The header layout is chosen from the auth status at drawer creation, and the branch
        // below tests the same status so it finds the views of the matching layout.
        if (UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED) {
            drawerBuilder.withHeader(R.layout.profile_header);
        } else {
            drawerBuilder.withHeader(R.layout.login_header);
        }
        drawer = drawerBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            drawer.getDrawerLayout().setFitsSystemWindows(false);
        }

        if (drawer.getActionBarDrawerToggle() != null) {
            drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        }

        ViewGroup headerLayout = (ViewGroup) drawer.getHeader();



        if (UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED) {
            nameView = (TextView) headerLayout.findViewById(R.id.user_name_drawer);
            emailView = (TextView) headerLayout.findViewById(R.id.user_email_drawer);

            String firstName = UserPrefs.getInstance().getFirstName();
            String lastName = UserPrefs.getInstance().getLastName();
            // Joins first and last name with one space, the same format updateUserName produces.
            nameView.setText(firstName + " " + lastName);
            emailView.setText(UserPrefs.getInstance().getDecryptedEmail());

            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawer.closeDrawer();

                    // Opens the profile above the current screen on the back stack, so back
                    // returns there. The title is set by hand because highlightDrawerItem has no
                    // item for the profile tag.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, ProfileFragment.newInstance(), ProfileFragment.TAG)
                            .addToBackStack(ProfileFragment.TAG)
                            .commitAllowingStateLoss();

                    setTitle(R.string.profile_title);
                }
            });
        } else {
            Button loginButton = (Button) headerLayout.findViewById(R.id.draver_header_login_button);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawer.closeDrawer();
                    // Below the minimum age, an error dialog showing that age replaces the sign-in
                    // screen; this dialog is shown without a back-stack entry.
                    if (userAge >= AppConfig.getInstance().getMinAge()) {
                        Intent intent = new Intent(MainActivity.this, AuthActivity.class);
                        startActivity(intent);
                    } else {
                        SadFaceErrorFragment errorFragment =
                                SadFaceErrorFragment.newInstance(
                                        getString(R.string.view_profile_error, AppConfig.getInstance().getMinAge()),
                                        SadFaceErrorFragment.UserAction.ACTION_CLOSE);
                        errorFragment.show(getSupportFragmentManager().beginTransaction(), SadFaceErrorFragment.TAG);
                    }

                }
            });
        }

        // A non-empty launch action is read as a decimal drawer identifier, e.g. an action of "3"
        // opens the calendar, and Integer.parseInt throws NumberFormatException for any other
        // text. Home is selected first through the firing setSelection, which opens home and sets
        // selectedDrawerId to 2. An identifier that then opens no screen, such as a link or a
        // blocked item, therefore still leaves home shown and highlighted.
        Intent intent = getIntent();
        String action = null;
        if (intent != null) {
            action = intent.getAction();
            if (action != null && !action.isEmpty()) {
                int id = Integer.parseInt(action);
                drawer.setSelection(2L);
                drawer.setSelection(id);
            } else {
                drawer.setSelection(2L);
            }
        } else {
            drawer.setSelection(2L);
        }
    }

    /**
     * Lock mode 0 lets the drawer be swiped open and 1 keeps it closed. Which one applies depends
     * on whether fragmentManager.getBackStackEntryCount() is zero.
     */
    private void updateDrawerLock() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (drawer != null && actionBar != null) {
            // While any entry is on the back stack, the up arrow replaces the drawer indicator,
            // and taps on it reach the navigation listener in setupDrawer, which acts as back.
            if (fragmentManager.getBackStackEntryCount() == 0) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
                drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // A false isLoading locks the drawer closed and hides both the drawer indicator and the up
        // arrow. A true isLoading recomputes the state from the back stack. Unlike
        // updateDrawerLock this has no null checks, so it relies on setupDrawer having built the
        // drawer and on a support action bar being set.
        if (!isLoading) {
            drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            updateDrawerLock();
        }
    }

    /**
     * nameView is assigned only when the profile header was built, that is when the user was
     * registered at drawer creation, so call this only in that case.
     */
    public void updateUserName() {
        StringBuilder nameSb = new StringBuilder()
                .append(UserPrefs.getInstance().getFirstName())
                .append(' ')
                .append(UserPrefs.getInstance().getLastName());
        nameView.setText(nameSb);
    }

    public void updateUserEmail() {
        // Same precondition as updateUserName: emailView exists only with the profile header.
        emailView.setText(UserPrefs.getInstance().getDecryptedEmail());
    }
}
