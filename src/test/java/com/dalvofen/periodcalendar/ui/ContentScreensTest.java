/*
 * Walks a signed-in user through the content screens and checks them against what BackendStandIn
 * serves and records: news topics, the paged news list, the FAQ, the contact form, the about page
 * and the drawer links. pull and drag build touch gestures from raw MotionEvents, so the refresh
 * layout and the list react as they would to a finger. setOnline swaps the active network in the
 * shadow ConnectivityManager to test offline behaviour. rows returns -1 until a list and its
 * adapter exist, so every waitFor can compare against an item count before the screen is built.
 */
package com.dalvofen.periodcalendar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvofen.periodcalendar.AppTest;
import com.dalvofen.periodcalendar.model.NewsCategory;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.ContactThanksActivity;
import com.dalvofen.periodcalendar.ui.activity.NewsDetailsActivity;
import com.dalvofen.periodcalendar.ui.adapter.NewsCategoryAdapter;
import com.dalvofen.periodcalendar.ui.screen.AboutFragment;
import com.dalvofen.periodcalendar.ui.screen.ExploreAppsFragment;
import com.dalvofen.periodcalendar.ui.screen.FaqFragment;
import com.dalvofen.periodcalendar.ui.screen.NewsCategoryFragment;
import com.dalvofen.periodcalendar.ui.screen.NewsListFragment;
import com.dalvofen.periodcalendar.ui.screen.TestFragment;
import com.dalvofen.periodcalendar.ui.screen.WebPageFragment;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import hoststandin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** News, FAQ, contact us, about, explore apps and social links. */
public class ContentScreensTest extends AppTest {

    @Test
    public void newsTopicsAreChosenOnceThenTheListPagesRefreshesAndOpensAnItem() throws Exception {
        Activity main = signIn();
        tapDrawer(main, 5);
        // Five topics are listed before the user chooses; row 2 is the one unticked below.
        waitFor(() -> shown(main) instanceof NewsCategoryFragment && rows(main, R.id.news_category_recycler) == 5);
        RecyclerView topics = main.findViewById(R.id.news_category_recycler);
        topics.getChildAt(2).findViewById(R.id.cat_checkbox).performClick(); // Tampons left out
        Bundle state = new Bundle(); // the topics keep their choice through a parcel
        state.putParcelableArrayList("topics", new ArrayList<>(((NewsCategoryAdapter) topics.getAdapter()).getCategories()));
        List<NewsCategory> kept = parceled(state).getParcelableArrayList("topics");
        assertEquals(5, kept.size());
        // After the round trip all five topics are present, row 1 keeps its tick and row 2 stays
        // unticked.
        assertTrue(kept.get(1).getIsSelected() && !kept.get(2).getIsSelected());
        // Done stores the news language and the ids of the four topics still ticked, joined by
        // commas.
        Shadows.shadowOf(main).clickMenuItem(R.id.action_cats_done);
        assertEquals("en", UserPrefs.getInstance().getNewsLanguage());
        assertEquals("1,2,11,12", UserPrefs.getInstance().getSelectedNewsCategories());
        // One page of news holds three rows.
        waitFor(() -> shown(main) instanceof NewsListFragment && rows(main, R.id.news_list_recycler_view) == 3);
        List<String> firstPage = visibleTexts(main.findViewById(R.id.news_list_recycler_view));
        assertTrue(firstPage.contains("Sleep and your period") && !firstPage.contains("Your first tampon")); // second, not the left-out topic's newest
        drag(main); // the second page also comes after a slow drag that ends without a fling
        waitFor(() -> rows(main, R.id.news_list_recycler_view) == 6);
        // Pages hold three items, so after the drag gives 6 the flings bring 9, 12 and then 15,
        // the last page of the 15 items.
        for (int count = 9; count <= 15; count += 3) { // 15 items in topics 1, 2, 11 and 12, 3 a page
            // A final copy of count, because the lambda cannot read the changing loop variable.
            final int expected = count;
            ((RecyclerView) main.findViewById(R.id.news_list_recycler_view)).fling(0, 20000);
            waitFor(() -> rows(main, R.id.news_list_recycler_view) == expected);
        }
        // A refresh starts again from the first page, so the count drops back to 3.
        pull(main);
        waitFor(() -> rows(main, R.id.news_list_recycler_view) == 3);
        drag(main); // the refreshed list pages again
        waitFor(() -> rows(main, R.id.news_list_recycler_view) == 6);

        // Leaving through entry 2 and coming back through entry 5 opens the news list directly,
        // since the topics have already been chosen.
        tapDrawer(main, 2);
        tapDrawer(main, 5);
        waitFor(() -> shown(main) instanceof NewsListFragment && rows(main, R.id.news_list_recycler_view) == 3);
        RecyclerView list = main.findViewById(R.id.news_list_recycler_view);
        list.getChildAt(0).performClick();
        Activity details = followStarts(main);
        assertTrue(details instanceof NewsDetailsActivity);
        assertEquals("HEALTH", text(details, R.id.news_category));
        assertEquals("20.05.24 09:00", text(details, R.id.news_date));
        assertEquals("Your cycle in four phases", text(details, R.id.news_details_title));
        // The article body is checked in the HTML handed to the WebView, which the shadow records
        // from the last loadDataWithBaseURL call.
        String html = Shadows.shadowOf((WebView) details.findViewById(R.id.news_details_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("A cycle has four phases"));
        Shadows.shadowOf(details).clickMenuItem(R.id.action_news_share);
        // The started Intent carries the ACTION_SEND Intent in EXTRA_INTENT, as a chooser does,
        // and its text is the article's link.
        Intent share = Shadows.shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://example.org/news/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void newsTopicsOpenedFromTheListAreListedOnceAfterComingBack() throws Exception {
        Activity main = signIn();
        tapDrawer(main, 5);
        waitFor(() -> rows(main, R.id.news_category_recycler) == 5);
        Shadows.shadowOf(main).clickMenuItem(R.id.action_cats_done);
        waitFor(() -> shown(main) instanceof NewsListFragment && rows(main, R.id.news_list_recycler_view) == 3);
        // Opens the topics again from the list's menu; leaving them and coming back must not add
        // the topics a second time.
        Shadows.shadowOf(main).clickMenuItem(R.id.action_news_cats);
        waitFor(() -> shown(main) instanceof NewsCategoryFragment && rows(main, R.id.news_category_recycler) == 5);
        tapDrawer(main, 13);
        waitFor(() -> shown(main) instanceof TestFragment);
        main.onBackPressed();
        // The wait only asks for some rows, so the exact count of 5 below catches a list that
        // doubled.
        waitFor(() -> shown(main) instanceof NewsCategoryFragment && rows(main, R.id.news_category_recycler) > 0);
        assertEquals(5, rows(main, R.id.news_category_recycler));
    }

    @Test
    public void newsOfflineShowsTheCachedFirstPageOrTheEmptyView() throws Exception {
        Activity main = signIn();
        // Going offline before any news has loaded means the list has nothing to show, so the
        // empty view is expected.
        setOnline(false);
        tapDrawer(main, 5);
        waitFor(() -> rows(main, R.id.news_category_recycler) == 5);
        Shadows.shadowOf(main).clickMenuItem(R.id.action_cats_done);
        waitFor(() -> shown(main) instanceof NewsListFragment);
        waitFor(() -> main.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE);

        setOnline(true);
        // A refresh while online loads the first page, and its titles are kept to compare with the
        // offline refresh.
        pull(main);
        waitFor(() -> rows(main, R.id.news_list_recycler_view) == 3);
        List<String> online = visibleTexts(main.findViewById(R.id.news_list_recycler_view));
        assertTrue(online.contains("Your cycle in four phases"));
        setOnline(false);
        pull(main);
        waitFor(() -> rows(main, R.id.news_list_recycler_view) == 3);
        // Offline, a refresh shows the same three titles as the last online load, and the empty
        // view stays hidden.
        assertEquals(online, visibleTexts(main.findViewById(R.id.news_list_recycler_view)));
        assertEquals(View.GONE, main.findViewById(R.id.list_empty).getVisibility());
    }

    @Test
    public void faqShowsOneAnswerAtATime() throws Exception {
        Activity main = signIn();
        tapDrawer(main, 9);
        waitFor(() -> shown(main) instanceof FaqFragment && rows(main, R.id.faq_recycler) == 4);
        RecyclerView list = main.findViewById(R.id.faq_recycler);
        assertEquals("How is my next period predicted?", ((TextView) list.getChildAt(0).findViewById(R.id.faq_title)).getText().toString());
        list.getChildAt(0).performClick();
        // Opening row 0 shows only its answer, and opening row 1 then closes row 0.
        waitFor(() -> answerShown(list, 0) && !answerShown(list, 1));
        list.getChildAt(1).performClick();
        waitFor(() -> !answerShown(list, 0) && answerShown(list, 1));
        assertEquals("Your calendar is then saved and synchronized.",
                ((TextView) list.getChildAt(1).findViewById(R.id.faq_expandable_description)).getText().toString());
    }

    @Test
    public void faqThatFailsToLoadShowsTheErrorAndRetries() throws Exception {
        Activity main = signIn();
        // The default locale is saved and restored in finally, so later tests do not run with the
        // changed language.
        Locale before = Locale.getDefault();
        try {
            // The device language changes while the server is unreachable: no FAQs for it yet.
            Locale.setDefault(new Locale("ru"));
            // Stopping BackendStandIn makes the FAQ load fail, and starting it again lets the
            // retry button load the list.
            BackendStandIn.stop();
            tapDrawer(main, 9);
            waitFor(() -> main.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
            assertEquals(main.getString(R.string.config_load_error), text(main, R.id.error_layout_error_text));
            BackendStandIn.start();
            main.findViewById(R.id.error_layout_button).performClick();
            waitFor(() -> rows(main, R.id.faq_recycler) > 0);
            assertEquals(View.GONE, main.findViewById(R.id.error_layout).getVisibility());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void contactUsSendsTheQuestionAndThanks() throws Exception {
        Activity main = signIn();
        tapDrawer(main, 7);
        waitFor(() -> shown(main) instanceof AboutFragment);
        main.findViewById(R.id.about_us_contact_us).performClick();
        Activity contact = followStarts(main);
        Spinner categories = contact.findViewById(R.id.feedback_question_type);
        assertEquals(3, categories.getCount());
        categories.setSelection(1);
        // Sending with no question typed must neither reach the backend nor start another screen.
        Shadows.shadowOf(contact).clickMenuItem(R.id.action_send);
        assertTrue(BackendStandIn.feedback().isEmpty());
        assertNull(Shadows.shadowOf(contact).peekNextStartedActivity());

        type(contact, R.id.feedback_question_text, "Can I export my calendar?");
        Shadows.shadowOf(contact).clickMenuItem(R.id.action_send);
        // The wait watches the application-wide queue of started activities, because the thanks
        // screen starts only after sending finishes.
        waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity thanks = followStarts(contact);
        assertTrue(thanks instanceof ContactThanksActivity);
        BackendStandIn.Feedback sent = BackendStandIn.feedback().get(0);
        assertEquals(EMAIL, sent.email);
        // Spinner position 1 is sent as category id 6.
        assertEquals(6, sent.categoryId);
        assertEquals("Can I export my calendar?", sent.text);
        // Rating from the thanks screen opens the app's store page by URL.
        thanks.findViewById(R.id.rate_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.pg.periodcalendar_40817_1617_cmg_0076",
                Shadows.shadowOf(thanks).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutShowsVersionTermsAndRateAndTheDrawerOpensExploreAndSocialLinks() throws Exception {
        Activity main = signIn();
        tapDrawer(main, 7);
        waitFor(() -> shown(main) instanceof AboutFragment);
        assertEquals("Version 1.5.0(1.6)-P-ru", text(main, R.id.about_version));
        main.findViewById(R.id.about_us_rate_app).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.pg.periodcalendar_40817_1617_cmg_0076",
                Shadows.shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.about_us_terms).performClick();
        waitFor(() -> shown(main) instanceof WebPageFragment);
        // The terms page is checked by the heading in the HTML loaded into its WebView.
        String html = Shadows.shadowOf((WebView) main.findViewById(R.id.privacy_agreement_text)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h3>Terms of Use</h3>"));

        main.onBackPressed();
        tapDrawer(main, 8);
        waitFor(() -> shown(main) instanceof ExploreAppsFragment);
        // Entries 10 and 11 each start a view Intent for a social link while ExploreAppsFragment
        // stays shown, as the last assertion checks.
        tapDrawer(main, 10);
        assertEquals("https://social.example/channel-one", Shadows.shadowOf(main).getNextStartedActivity().getDataString());
        tapDrawer(main, 11);
        assertEquals("https://social.example/channel-two", Shadows.shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(shown(main) instanceof ExploreAppsFragment);
    }

    /** Pulls the list down as a finger does, for pull-to-refresh. */
    private static void pull(Activity main) throws Exception {
        ((RecyclerView) main.findViewById(R.id.news_list_recycler_view)).scrollToPosition(0);
        waitFor(() -> true);
        SwipeRefreshLayout layout = main.findViewById(R.id.swipe_refresh);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y=10, moves in 20 px steps to y=800 between t+20 and t+800 and
        // lifts at t+900, a long enough pull for the refresh to start, as the assertion then
        // checks.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        assertTrue(layout.isRefreshing());
        // Robolectric draws nothing, so the spinner's animation never ends by itself: end it as a drawn frame would.
        Field spinnerEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spinnerEnd.setAccessible(true);
        ((Animation.AnimationListener) spinnerEnd.get(layout)).onAnimationEnd(null);
    }

    /** Drags the news list up as a finger does, then holds still before letting go, so it does not fling. */
    private static void drag(Activity main) {
        RecyclerView list = main.findViewById(R.id.news_list_recycler_view);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        // The moves run from y=380 to y=100 at t+40 to t+320; the extra move at t+700 keeps the
        // same y for 380 ms, so the velocity at the up event is close to zero.
        for (int y = 380; y >= 100; y -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 420 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * Holds the network info that was active at first, so going back online restores that same
     * object; JUnit makes a new test instance for each method, so this is never carried over
     * between tests.
     */
    private android.net.NetworkInfo network;

    /** Takes the device off the network or puts it back. */
    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = manager.getActiveNetworkInfo();
        }
        // Offline is modelled as no active network at all, so getActiveNetworkInfo returns null.
        Shadows.shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    private static int rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // -1 never equals an expected count, so waits keep polling until the list and its adapter
        // exist.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static boolean answerShown(RecyclerView list, int row) {
        // Reads the row by child index, which counts only views that are laid out, so the row must
        // be on screen.
        return list.getChildAt(row).findViewById(R.id.faq_expandable_description).getVisibility() == View.VISIBLE;
    }
}
