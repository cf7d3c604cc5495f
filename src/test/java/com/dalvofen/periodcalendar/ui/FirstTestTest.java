/*
 * Drives the first knowledge test through the UI and checks where each answer leads. The right
 * answer sets the protection setting to PASSED_TEST and opens the absorbency finder. Its result
 * waits in TestRepository until runSyncs sends it to BackendStandIn. A wrong answer opens the
 * products screen on its third tab and leaves ANSWER_TEST. The scrolling test checks that a row's
 * selected state follows its answer text as rows are reused.
 */
package com.dalvofen.periodcalendar.ui;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.dalvofen.periodcalendar.AppTest;
import com.dalvofen.periodcalendar.data.test.TestRepository;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.screen.AbsorbencyFinderFragment;
import com.dalvofen.periodcalendar.ui.screen.ProductFragment;
import com.dalvofen.periodcalendar.ui.screen.StartSurveyFragment;
import com.dalvofen.periodcalendar.util.AbsorbencyUtils.PopupState;
import com.google.gson.JsonObject;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import org.junit.Test;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import hoststandin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The first (knowledge) test. */
public class FirstTestTest extends AppTest {

    /** Waits for the three answers of test "first", checks Next is off, picks one and taps Next. */
    static void answer(Activity main, int position) throws Exception {
        // The wait needs both the list view and exactly three rows, since the view can exist
        // before its rows are laid out; position must then be 0, 1 or 2.
        waitFor(() -> main.findViewById(R.id.first_test_recycle_view) != null
                && ((RecyclerView) main.findViewById(R.id.first_test_recycle_view)).getChildCount() == 3);
        RecyclerView answers = (RecyclerView) main.findViewById(R.id.first_test_recycle_view);
        Button next = (Button) main.findViewById(R.id.first_test_next_button);
        // Next starts disabled, and checking this before the click shows that picking a row is
        // what enables it.
        assertFalse(next.isEnabled());
        answers.getChildAt(position).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
    }

    /**
     * Idling the main looper for 20 seconds lets delayed work run before the start-survey prompt
     * is expected; position 0 is the right answer, as the answer_id of 1 in the sent result
     * confirms.
     */
    @Test
    public void rightAnswerFromSurveyPromptPassesOpensFinderAndIsSent() throws Exception {
        Activity main = signIn();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor(() -> shown(main) instanceof StartSurveyFragment);
        main.findViewById(R.id.survey_start_button).performClick();
        answer(main, 0);

        waitFor(() -> shown(main) instanceof AbsorbencyFinderFragment);
        assertEquals(PopupState.PASSED_TEST, UserPrefs.getInstance().getProtectionSetting());
        // The result is held locally, so history size is 1 until runSyncs uploads it and the
        // history empties; the uploaded copy then carries test_id 1 and answer_id 1.
        assertEquals(1, TestRepository.getInstance().getHistory().size());
        runSyncs();
        waitFor(() -> TestRepository.getInstance().getHistory().isEmpty());
        JsonObject sent = BackendStandIn.testResults(EMAIL).get(0);
        assertEquals(1, sent.get("test_id").getAsInt());
        assertEquals(1, sent.getAsJsonArray("results").get(0).getAsJsonObject().get("answer_id").getAsInt());
    }

    /**
     * Drawer item 13 opens the test directly; position 1 is a wrong answer, which ends on the
     * product screen with three tabs, the third (index 2) selected, and the setting still
     * ANSWER_TEST.
     */
    @Test
    public void wrongAnswerOpensTamponProductsInsteadOfFinder() throws Exception {
        Activity main = signIn();
        tapDrawer(main, 13);
        answer(main, 1);

        waitFor(() -> shown(main) instanceof ProductFragment && ((TabLayout) main.findViewById(R.id.tablayout)).getTabCount() == 3);
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tablayout)).getSelectedTabPosition());
        assertEquals(PopupState.ANSWER_TEST, UserPrefs.getInstance().getProtectionSetting());
    }

    @Test
    public void scrolledAnswersShowSelectedOnlyThePickedOnes() throws Exception {
        Activity main = signIn();
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("ru")); // the Russian question has 16 answers, more than fit
            tapDrawer(main, 13);
            // Waits for any rows rather than a fixed count, because only the part of the longer
            // Russian list that fits is laid out.
            waitFor(() -> main.findViewById(R.id.first_test_recycle_view) != null
                    && ((RecyclerView) main.findViewById(R.id.first_test_recycle_view)).getChildCount() > 0);
            RecyclerView answers = (RecyclerView) main.findViewById(R.id.first_test_recycle_view);
            // The two picked rows are named by text in the list below, so each row can be checked
            // by what it shows after scrolling.
            answers.getChildAt(0).performClick();
            answers.getChildAt(1).performClick();
            List<String> picked = Arrays.asList("Каждые 4–8 часов", "Раз в день");
            // Twenty scrolls of 100 pixels reach the last answer; after each one, every laid-out
            // row must be selected exactly when its text is one of the two picked ones.
            for (int scrolls = 0; scrolls < 20; scrolls++) {
                answers.scrollBy(0, 100);
                waitFor(() -> true);
                for (int i = 0; i < answers.getChildCount(); i++) {
                    View row = answers.getChildAt(i);
                    String text = ((Button) row.findViewById(R.id.first_test_item_text)).getText().toString();
                    // The row text is the assertion message, so a failure names the answer that
                    // was wrong.
                    assertEquals(text, picked.contains(text), row.isSelected());
                }
            }
            assertTrue(visibleTexts(answers).contains("Не знаю")); // the last answer
        } finally {
            // Restoring the default locale keeps later tests in the same JVM in their own
            // language.
            Locale.setDefault(before);
        }
    }
}
