/*
 * Exercises the calendar side of the app through the UI and checks each change in three places:
 * CalendarRepository and UserPrefs, the views on screen, and the days BackendStandIn holds for
 * EMAIL. The helpers let tests act as a user: dayView pages a MaterialCalendarView to a month and
 * finds a day cell, tick clicks it, menu taps a toolbar item and returns the Intent it started,
 * and returnResult hands a child's result back to its parent, because every activity here is built
 * on its own. background, whiteText and sameDrawable read a cell's drawing state through
 * reflection.
 */
package com.dalvofen.periodcalendar.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvofen.periodcalendar.AppTest;
import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.CalendarEditActivity;
import com.dalvofen.periodcalendar.ui.activity.CalendarYearActivity;
import com.dalvofen.periodcalendar.ui.activity.MoodActivity;
import com.dalvofen.periodcalendar.ui.screen.CalendarFragment;
import com.dalvofen.periodcalendar.ui.screen.HomeFragment;
import com.dalvofen.periodcalendar.ui.screen.LegendFragment;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.dalvofen.periodcalendar.util.DayComparator;
import com.google.gson.JsonObject;
import com.lantouzi.wheelview.WheelView;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import hoststandin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Home, period start and stop, calendar and day details. */
public class CalendarDaysTest extends AppTest {

    /**
     * FIRST is LAST_PERIOD parsed as an ISO date, and the calendar assertions count day offsets
     * from it.
     */
    private static final LocalDate TODAY = LocalDate.now(), FIRST = LocalDate.parse(LAST_PERIOD);

    @Test
    public void homeShowsTodayCycleDayPredictionAndFirstTestBanner() throws Exception {
        Activity main = signIn();
        assertTrue(shown(main) instanceof HomeFragment);
        // The expected title is built with the app's own DateUtil formatting from today's date, so
        // it follows the current day instead of a fixed string.
        assertEquals(main.getString(R.string.today) + ", " + DateUtil.formatDayMonthName(new Day(CalendarDay.today(), 0)),
                ((AppCompatActivity) main).getSupportActionBar().getTitle().toString());
        assertEquals(main.getString(R.string.cycle_day, 11), text(main, R.id.cycle_day_message));
        assertEquals(main.getString(R.string.prediction_high_fertility), text(main, R.id.prediction_message));
        assertEquals(main.getString(R.string.banner_msg_first_test), text(main, R.id.featured_news_details));
    }

    @Test
    public void periodStartedAndStoppedFromHomeReachesTheBackend() throws Exception {
        Activity main = signIn();
        main.findViewById(R.id.period_button).performClick();
        // Starting a period sets today's day type to 1, and ending it puts 0 back; the backend
        // reports the same values as is_checked.
        assertEquals(1, CalendarRepository.getInstance().getDayById(TODAY.toString()).getDayType());
        assertTrue(UserPrefs.getInstance().isPeriodStarted());
        // The stored start time must lie within an hour of now, which shows it was taken at the
        // click.
        assertTrue(DateUtil.hoursBetween(Calendar.getInstance(), DateUtil.parseIsoDateTime(UserPrefs.getInstance().getPeriodStartTime())) < 1);
        assertEquals(main.getString(R.string.period_ended), text(main, R.id.period_button));
        assertEquals(main.getString(R.string.home_period_title, 1), text(main, R.id.cycle_day_message));
        // BackendStandIn sees the period switch on its own, but the day's type is read back only
        // after runSyncs.
        waitFor(() -> BackendStandIn.periodOn(EMAIL) == 1);
        runSyncs();
        assertEquals(1, backendDayType(TODAY));

        main.findViewById(R.id.period_button).performClick();
        assertEquals(0, CalendarRepository.getInstance().getDayById(TODAY.toString()).getDayType());
        assertFalse(UserPrefs.getInstance().isPeriodStarted());
        assertEquals(main.getString(R.string.period_started), text(main, R.id.period_button));
        waitFor(() -> BackendStandIn.periodOn(EMAIL) == 0);
        runSyncs();
        assertEquals(0, backendDayType(TODAY));
    }

    @Test
    public void calendarMarksPeriodsFertileWindowOvulationAndPicksAMonth() throws Exception {
        Activity main = signIn();
        openCalendar(main);
        // With FIRST as offset 0, these offsets describe a period from day 0 to day 4, a fertile
        // window from day 8 to day 14 and the next predicted period starting on day 28; each check
        // pages the month view as needed.
        assertTrue(background(main, FIRST, R.drawable.period_start_background));
        assertTrue(background(main, FIRST.plusDays(2), R.drawable.period_mid_day));
        assertTrue(background(main, FIRST.plusDays(4), R.drawable.period_end_background));
        assertTrue(background(main, FIRST.plusDays(8), R.drawable.period_start_fertility_background));
        assertTrue(background(main, FIRST.plusDays(12), R.drawable.period_fertility_day));
        // Of the two fertile days checked, only day 13 has coloured label text.
        assertFalse(whiteText(main, FIRST.plusDays(12)));
        assertTrue(whiteText(main, FIRST.plusDays(13)));
        assertTrue(background(main, FIRST.plusDays(14), R.drawable.period_fertility_end_background));
        assertTrue(background(main, FIRST.plusDays(28), R.drawable.period_start_prediction_background));
        assertTrue(background(main, FIRST.plusDays(30), R.drawable.period_prediction_day));

        MaterialCalendarView month = (MaterialCalendarView) main.findViewById(R.id.month_view);
        // picked is a zero-based month index, six months after this one and wrapped into the same
        // year: in March getMonthValue is 3, so picked is 8, September; in October it is 15 % 12 =
        // 3, April. It also serves as the child index in the year grid, whose cells run January to
        // December.
        int picked = (TODAY.getMonthValue() + 5) % 12;
        Intent started = menu(main, R.id.main_toolbar, R.id.action_calendar_year);
        Activity year = Robolectric.buildActivity(CalendarYearActivity.class, started).setup().get();
        // The year screen can show several years, so the grid is taken from beside the label that
        // reads the current year.
        ViewGroup grid = (ViewGroup) ((View) views(year.getWindow().getDecorView(), v -> v.getId() == R.id.year_label
                && ((TextView) v).getText().toString().equals("" + TODAY.getYear())).get(0).getParent()).findViewById(R.id.year_grid_view);
        waitFor(() -> grid.getChildCount() > picked);
        grid.getChildAt(picked).performClick();
        returnResult(main, started, year);
        // The month view should now select the first day of the picked month and be paged to that
        // month.
        assertEquals(CalendarDay.from(TODAY.getYear(), picked, 1), month.getSelectedDate());
        assertEquals(picked, month.getCurrentDate().getMonth());

        main.findViewById(R.id.month_legend_button).performClick();
        waitFor(() -> shown(main) instanceof LegendFragment);
    }

    @Test
    public void editModeSavesTickedDaysLocallyAndOnTheBackend() throws Exception {
        Activity main = signIn();
        openCalendar(main);
        Intent started = menu(main, R.id.main_toolbar, R.id.action_calendar_edit);
        Activity edit = Robolectric.buildActivity(CalendarEditActivity.class, started).setup().get();
        // Twenty-eight days before FIRST falls outside the existing period, so the three ticked
        // days form a period of their own, whose first day gets the start background.
        LocalDate earlier = FIRST.minusDays(28);
        for (int i = 0; i < 3; i++) {
            // tick pages the edit calendar back to that month before clicking the cell.
            tick(edit, earlier.plusDays(i));
        }
        menu(edit, R.id.toolbar, R.id.action_calendar_done);
        returnResult(main, started, edit);
        for (int i = 0; i < 3; i++) {
            // backendDayType gives -1 for a day missing on the backend, so a day that was never
            // sent also fails here.
            assertEquals(1, CalendarRepository.getInstance().getDayById(earlier.plusDays(i).toString()).getDayType());
            assertEquals(1, backendDayType(earlier.plusDays(i)));
        }
        assertTrue(background(main, earlier, R.drawable.period_start_background));
    }

    @Test
    public void thirtyDaysInARowAreRefused() throws Exception {
        Activity main = signIn();
        openCalendar(main);
        Intent started = menu(main, R.id.main_toolbar, R.id.action_calendar_edit);
        Activity edit = Robolectric.buildActivity(CalendarEditActivity.class, started).setup().get();
        // Ticking FIRST-1 back to FIRST-25 adds 25 days directly before the five days from FIRST
        // to FIRST+4, which makes 30 in a row.
        for (int i = 1; i <= 25; i++) {
            tick(edit, FIRST.minusDays(i));
        }
        menu(edit, R.id.toolbar, R.id.action_calendar_done);
        waitFor(() -> visibleTexts(edit.getWindow().getDecorView()).contains(edit.getString(R.string.error_save_days)));
        // After the refusal the edit screen stays open, the day before FIRST is not stored, and
        // the backend still holds five days.
        assertFalse(edit.isFinishing());
        assertNull(CalendarRepository.getInstance().getDayById(FIRST.minusDays(1).toString()));
        assertEquals(5, BackendStandIn.days(EMAIL).size());
    }

    @Test
    public void dayDetailsAreSavedShownOnHomeAndCalendarAndReachTheBackend() throws Exception {
        Activity main = signIn();
        main.findViewById(R.id.add_marker_button).performClick();
        // The started Intent is kept so MoodActivity can be built from it and its result sent back
        // with returnResult.
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        Activity mood = Robolectric.buildActivity(MoodActivity.class, started).setup().get();
        ((RecyclerView) mood.findViewById(R.id.good_mood_layout)).getChildAt(0).performClick();
        ((RecyclerView) mood.findViewById(R.id.head_mood_layout)).getChildAt(0).performClick();
        ((WheelView) mood.findViewById(R.id.weight_wheel)).selectIndex(120);
        type(mood, R.id.mood_note, "Slept badly");
        menu(mood, R.id.toolbar, R.id.moods_done);
        returnResult(main, started, mood);

        Day today = CalendarRepository.getInstance().getDayById(TODAY.toString());
        assertEquals("calm", today.getMoods());
        assertEquals("Slept badly", today.getNote());
        assertEquals(70f, today.getWeight(), 0f);
        // Saving a weight for the day also makes it the last weight in UserPrefs.
        assertEquals(70f, UserPrefs.getInstance().getLastWeight(), 0f);
        RecyclerView homeMoods = (RecyclerView) main.findViewById(R.id.home_mood_list_view);
        assertTrue(sameDrawable(((android.widget.ImageView) homeMoods.getChildAt(0)).getDrawable(), R.drawable.calm));
        // Waits until the backend day carries the note; the mood is then read from the same
        // markers object.
        waitFor(() -> backendDay(TODAY) != null && "Slept badly".equals(backendDay(TODAY).getAsJsonObject("markers").get("note").getAsString()));
        assertEquals("calm", backendDay(TODAY).getAsJsonObject("markers").get("mood").getAsString());

        openCalendar(main);
        assertEquals("Slept badly", text(main, R.id.today_mood_note));
    }

    @Test
    public void aStoredDayAndTheSameDateTickedAgainSortAsEqual() {
        // A regular day and a period day on the same date must compare as 0, so the day type does
        // not order these two.
        assertEquals(0, new DayComparator().compare(new Day(CalendarDay.today(), Day.REGULAR), new Day(CalendarDay.today(), Day.PERIOD)));
    }

    // ---- helpers ----

    private static JsonObject backendDay(LocalDate date) {
        // Scans every day stored for EMAIL and returns the first whose date string equals the ISO
        // form of date, or null when none does.
        for (JsonObject day : BackendStandIn.days(EMAIL)) {
            if (day.get("date").getAsString().equals(date.toString())) {
                return day;
            }
        }
        return null;
    }

    private static int backendDayType(LocalDate date) {
        JsonObject day = backendDay(date);
        // -1 is returned for a missing day, so an assertion of 0 or 1 also proves that the day was
        // sent.
        return day == null ? -1 : day.get("is_checked").getAsInt();
    }

    /**
     * Walks the tree depth first, parent before children and root included, so the list keeps tree
     * order and get(0) is the first match from the top.
     */
    private static List<View> views(View root, Predicate<View> test) {
        List<View> found = new ArrayList<>();
        if (test.test(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), test));
            }
        }
        return found;
    }

    /** Taps Calendar in the drawer and waits for the month view. */
    private static void openCalendar(Activity main) throws Exception {
        tapDrawer(main, 3);
        waitFor(() -> shown(main) instanceof CalendarFragment);
    }

    /** Taps a toolbar menu item once the menu is there; returns the activity started, if any. */
    private static Intent menu(Activity activity, int toolbar, int item) throws Exception {
        Toolbar bar = (Toolbar) activity.findViewById(toolbar);
        // Looking the item up before the menu holds it would give null, so the tap waits until the
        // item is there.
        waitFor(() -> bar.getMenu().findItem(item) != null);
        bar.getMenu().performIdentifierAction(item, 0);
        // Idling the main looper runs whatever the menu action posted, such as starting or
        // finishing an activity, before the started Intent is read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // getNextStartedActivity returns null when nothing was started and takes the Intent it
        // returns off the queue, so each start is seen only once.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Hands the finished child's result back to the activity that started it. */
    private static void returnResult(Activity parent, Intent started, Activity child) throws Exception {
        // The child must have called finish, with its result set, before the result is read.
        waitFor(child::isFinishing);
        // Delivers the child's result code and Intent to the parent as if the child had returned,
        // and idling then runs what the parent does in response.
        Shadows.shadowOf(parent).receiveResult(started, Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The shown calendar cell of the date, after paging the month view to its month. */
    private static View dayView(Activity activity, LocalDate date) throws Exception {
        MaterialCalendarView calendar = (MaterialCalendarView) views(activity.getWindow().getDecorView(),
                v -> v instanceof MaterialCalendarView && v.isShown()).get(0);
        // Year*12+month turns both dates into one month count; CalendarDay months run 0 to 11 here
        // and LocalDate's run 1 to 12, hence the -1. A view on January 2024 gives 24288 and a date
        // in December 2023 gives 2023*12+12-1 = 24287, so the view pages back once.
        while (calendar.getCurrentDate().getYear() * 12 + calendar.getCurrentDate().getMonth() != date.getYear() * 12 + date.getMonthValue() - 1) {
            boolean back = calendar.getCurrentDate().getYear() * 12 + calendar.getCurrentDate().getMonth() > date.getYear() * 12 + date.getMonthValue() - 1;
            CalendarDay from = calendar.getCurrentDate();
            if (back) calendar.goToPrevious(); else calendar.goToNext();
            // Each step waits until the shown month has changed, so the loop never compares
            // against a month it has already left.
            waitFor(() -> !calendar.getCurrentDate().equals(from));
        }
        // Cells are matched by class simple name and by the date read through dateOf, and only
        // visible cells count.
        return views(calendar, v -> v.getClass().getSimpleName().equals("DayView") && v.getVisibility() == View.VISIBLE
                && DateUtil.formatCalendarDay(dateOf(v)).equals(date.toString())).get(0);
    }

    private static CalendarDay dateOf(View dayView) {
        try {
            Method getDate = dayView.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            return (CalendarDay) getDate.invoke(dayView);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void tick(Activity edit, LocalDate date) throws Exception {
        dayView(edit, date).performClick();
    }

    private static boolean background(Activity activity, LocalDate date, int drawable) throws Exception {
        View cell = dayView(activity, date);
        // customBackground is read straight from the cell's private field; getDeclaredField looks
        // only in the cell's own class.
        Field field = cell.getClass().getDeclaredField("customBackground");
        field.setAccessible(true);
        return sameDrawable((Drawable) field.get(cell), drawable);
    }

    private static boolean sameDrawable(Drawable shown, int drawable) {
        // Drawables loaded from the same resource share one ConstantState, so comparing the states
        // by identity tells whether the cell shows that resource; a null drawable never matches.
        return shown != null && shown.getConstantState() == RuntimeEnvironment.getApplication().getResources().getDrawable(drawable).getConstantState();
    }

    private static boolean whiteText(Activity activity, LocalDate date) throws Exception {
        CharSequence label = ((TextView) dayView(activity, date)).getText();
        // Checks for any ForegroundColorSpan over the whole label; the span's colour is not read.
        return label instanceof Spanned && ((Spanned) label).getSpans(0, label.length(), ForegroundColorSpan.class).length > 0;
    }
}
