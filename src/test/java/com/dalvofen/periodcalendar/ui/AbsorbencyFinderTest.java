/*
 * Drives the absorbency finder through the UI of a signed-in user. takeSurvey goes from the drawer
 * through the absorbency list and each survey page to Done. The tests then check the computed
 * result, what BackendStandIn received and the recommended product. They also cover a survey that
 * gets no result, leaving while the result is calculated, and recreating the activity. answer and
 * answers read rows from whatever fragment shown() reports, so they only make sense once a waitFor
 * has confirmed that fragment.
 */
package com.dalvofen.periodcalendar.ui;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dalvofen.periodcalendar.AppTest;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.screen.AbsorbencyFinderFragment;
import com.dalvofen.periodcalendar.ui.screen.ChooseAbsorbencyFragment;
import com.dalvofen.periodcalendar.ui.screen.HomeFragment;
import com.dalvofen.periodcalendar.ui.screen.ProductFragment;
import com.dalvofen.periodcalendar.ui.screen.TestPageFragment;
import com.dalvofen.periodcalendar.ui.screen.TestResultFragment;
import com.dalvofen.periodcalendar.ui.screen.TestResultLoadingFragment;
import com.dalvofen.periodcalendar.util.AbsorbencyUtils.PopupState;
import com.google.gson.JsonObject;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import org.junit.Test;
import org.robolectric.Shadows;

import java.time.Duration;

import hoststandin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Absorbency finder, survey and result, then the recommended products. */
public class AbsorbencyFinderTest extends AppTest {

    /**
     * A user who passed the first test opens the finder, starts the survey, says she uses Super
     * tampons and taps the answers at these positions on the five pages, then Done.
     */
    static Activity takeSurvey(int... positions) throws Exception {
        Activity main = signIn();
        // PASSED_TEST is set before the drawer opens, and the wait below relies on drawer entry 13
        // then leading to AbsorbencyFinderFragment; in ContentScreensTest the same entry, without
        // this setting, leads to TestFragment.
        UserPrefs.getInstance().setProtectionSetting(PopupState.PASSED_TEST);
        tapDrawer(main, 13);
        waitFor(() -> shown(main) instanceof AbsorbencyFinderFragment);
        main.findViewById(R.id.abs_start_survey).performClick();
        // Waiting for exactly three rows makes sure the list is laid out before child 1 is read,
        // since getChildAt only returns rows that exist as views.
        waitFor(() -> shown(main) instanceof ChooseAbsorbencyFragment && answers(main, R.id.choose_abs_list_view).getChildCount() == 3);
        assertEquals("Super", ((TextView) answers(main, R.id.choose_abs_list_view).getChildAt(1).findViewById(R.id.first_test_item_text)).getText().toString());
        answers(main, R.id.choose_abs_list_view).getChildAt(1).performClick();
        Fragment page = null;
        for (int position : positions) {
            // previous is an effectively final copy of page for the lambda; requiring a page other
            // than it keeps the loop from tapping a second answer on the page it has just answered
            // while the next page is still coming.
            Fragment previous = page;
            waitFor(() -> shown(main) instanceof TestPageFragment && shown(main) != previous && answer(main, position) != null);
            page = shown(main);
            answer(main, position).performClick();
        }
        main.findViewById(R.id.test_done_button).performClick();
        return main;
    }

    /** The answer at this position on the shown page, scrolled to as a user does; null until laid out. */
    static View answer(Activity main, int position) {
        RecyclerView list = answers(main, R.id.test_list_view);
        // scrollToPosition only asks for the scroll, and the holder exists only after the next
        // layout pass, so callers retry this inside waitFor until it returns a view.
        list.scrollToPosition(position);
        RecyclerView.ViewHolder holder = list.findViewHolderForLayoutPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static RecyclerView answers(Activity main, int id) {
        return (RecyclerView) shown(main).getView().findViewById(id);
    }

    @Test
    public void scenarioRowAdjustsAbsorbencyShowsResultAndRecommendedProducts() throws Exception {
        // more than 3 hours, no leak, no discomfort, lighter flow, sport: the Super table says "decrease"
        Activity main = takeSurvey(1, 1, 1, 0, 2);
        waitFor(() -> shown(main) instanceof TestResultFragment);
        // Choosing Super and getting a decrease leaves level 2, which the result screen names with
        // the regular string.
        assertEquals(2, UserPrefs.getInstance().getAbsorbencyLevel());
        assertEquals(main.getString(R.string.regular), ((TextView) main.findViewById(R.id.result_test_absorbency)).getText().toString());
        assertEquals(main.getString(R.string.test_result_msg_decrease), ((TextView) main.findViewById(R.id.result_explanation_text)).getText().toString());
        // The result is only looked for on BackendStandIn after runSyncs, and the wait allows for
        // it arriving after that call returns.
        runSyncs();
        waitFor(() -> !BackendStandIn.testResults(EMAIL).isEmpty());
        JsonObject sent = BackendStandIn.testResults(EMAIL).get(0);
        assertEquals(2, sent.get("test_id").getAsInt());
        assertEquals("decrease", sent.get("absorbency").getAsString());
        assertEquals(6, sent.getAsJsonArray("results").size());

        ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.close_action, 0);
        waitFor(() -> shown(main) instanceof AbsorbencyFinderFragment
                && "Tampons Regular".equals(((TextView) main.findViewById(R.id.product_name)).getText().toString()));
        main.findViewById(R.id.abs_recommended_layout).performClick();
        waitFor(() -> shown(main) instanceof ProductFragment && main.findViewById(R.id.products_recycler) != null
                && ((RecyclerView) main.findViewById(R.id.products_recycler)).getChildCount() > 0);
        RecyclerView products = (RecyclerView) main.findViewById(R.id.products_recycler);
        // Exactly one product is recommended, and its card spells the name in capitals where the
        // finder label did not.
        assertEquals(1, products.getAdapter().getItemCount());
        assertEquals("TAMPONS REGULAR", ((TextView) products.getChildAt(0).findViewById(R.id.productDescription)).getText().toString());
    }

    @Test
    public void answerCombinationWithoutScenarioRowShowsErrorWithTryAgain() throws Exception {
        // "Swimming" is an activity the scenario tables have no rows for
        Activity main = takeSurvey(0, 0, 0, 0, 4);
        // With no matching row the flow stays on the loading screen and shows its error with a
        // retry button instead of moving to TestResultFragment.
        waitFor(() -> shown(main) instanceof TestResultLoadingFragment && main.findViewById(R.id.error_layout).isShown());
        assertEquals(main.getString(R.string.try_again), ((TextView) main.findViewById(R.id.error_layout_button)).getText().toString());
        // The stored level here is 3, against 2 after the matched decrease in the first test.
        assertEquals(3, UserPrefs.getInstance().getAbsorbencyLevel());
    }

    @Test
    public void leavingWhileTheResultIsCalculatedStaysOnTheChosenScreen() throws Exception {
        Activity main = takeSurvey(1, 1, 1, 0, 2);
        waitFor(() -> shown(main) instanceof TestResultLoadingFragment);
        tapDrawer(main, 2);
        waitFor(() -> shown(main) instanceof HomeFragment);
        // Advances the main looper by five seconds so any delayed work from the calculation runs;
        // its result must not pull the user away from Home.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void surveyPageRecreatedByTheSystemStartsOverFromHome() throws Exception {
        Activity main = takeSurvey(1); // one answer: Done works on the last page only
        // Makes sure the survey page is still the one shown and laid out before the activity is
        // rebuilt.
        waitFor(() -> shown(main) instanceof TestPageFragment && answer(main, 0) != null);
        // recreate rebuilds the activity as the system would, and the assertion then checks the
        // new instance, not main.
        Activity again = recreate(main);
        assertTrue(shown(again) instanceof HomeFragment); // MainActivity starts over from Home
    }
}
