/*
 * Covers guest onboarding in AuthActivity: the birthday page of GuestRegistrationFragment, then
 * the three pages of RegistrationSliderFragment, then MainActivity. It checks what a finished
 * guest leaves in UserPrefs and CalendarRepository. A too-young birthday on the registration path
 * lands on an error screen whose action opens the slider. Guest mode reached after a failed login
 * still ends as a guest. toLastPage stops before the period-length page, so each caller chooses
 * how to leave it.
 */
package com.dalvofen.periodcalendar.ui;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import com.dalvofen.periodcalendar.AppTest;
import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.MainActivity;
import com.dalvofen.periodcalendar.ui.screen.ExplainDialogFragment;
import com.dalvofen.periodcalendar.ui.screen.GuestRegistrationFragment;
import com.dalvofen.periodcalendar.ui.screen.RegistrationErrorFragment;
import com.dalvofen.periodcalendar.ui.screen.RegistrationSliderFragment;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.LocalDate;

import hoststandin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Using the app as a guest. */
public class GuestTest extends AppTest {

    /**
     * The last cycle began ten days ago, and onboard leaves the period length at 5, so day first+4
     * must be a period day (type 1) and first+5 either unstored or type 0.
     */
    @Test
    public void guestOnboardingOpensMainWithProjectedPeriod() throws Exception {
        Activity auth = acceptLicence();
        LocalDate first = LocalDate.now().minusDays(10);
        // The birthday the picker offers by default: today less minAge - 1 years.
        onboard(auth, R.id.guest_mode_button, LocalDate.now().minusYears(12), first);
        // The wait makes sure an activity start is queued before followStarts resolves it.
        waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(followStarts(auth) instanceof MainActivity);

        UserPrefs prefs = UserPrefs.getInstance();
        assertEquals(AuthStatus.GUEST, prefs.getAuthStatus());
        // A guest is also given an auth header of the Basic scheme.
        assertTrue(prefs.getAuthHeader().startsWith("Basic "));
        assertEquals(first.toString(), prefs.getFirstDayLastCycle());
        CalendarRepository calendar = CalendarRepository.getInstance();
        assertEquals(1, calendar.getDayById(first.plusDays(4).toString()).getDayType());
        Day after = calendar.getDayById(first.plusDays(5).toString());
        assertTrue(after == null || after.getDayType() == 0);
    }

    /**
     * A 12-year-old birthday on the registration path is refused with the error screen sadFace
     * finds, and that screen's action button must move on to the slider.
     */
    @Test
    public void tooYoungToRegisterTriesGuestModeInTheSlider() throws Exception {
        Activity auth = acceptLicence();
        auth.findViewById(R.id.registration_button).performClick();
        waitFor(() -> shown(auth) instanceof GuestRegistrationFragment);
        pick(auth, R.id.birthday_datePicker, LocalDate.now().minusYears(12));
        auth.findViewById(R.id.birthday_next).performClick();
        waitFor(() -> sadFace(auth) != null);
        sadFace(auth).getView().findViewById(R.id.on_error_action_button).performClick();
        waitFor(() -> shown(auth) instanceof RegistrationSliderFragment);
    }

    /**
     * BackendStandIn is stopped so the login ends on the error screen, then started again so the
     * guest onboarding that follows can reach it.
     */
    @Test
    public void guestModeAfterAFailedLoginStaysGuestWhenThePeriodLengthIsLeftToTheDefault() throws Exception {
        Activity auth = acceptLicence();
        BackendStandIn.stop();
        logIn(auth, PASSWORD);
        waitFor(() -> shown(auth) instanceof RegistrationErrorFragment);
        BackendStandIn.start();
        toLastPage(auth, R.id.try_guest_button, LocalDate.of(1990, 4, 12), LocalDate.now().minusDays(10));
        // On the period-length page the length is left unknown: the link opens
        // ExplainDialogFragment, and its action button finishes onboarding without a chosen
        // length.
        auth.findViewById(R.id.i_do_not_know_link).performClick();
        FragmentManager fragments = ((FragmentActivity) auth).getSupportFragmentManager();
        waitFor(() -> fragments.findFragmentByTag(ExplainDialogFragment.TAG) != null);
        fragments.findFragmentByTag(ExplainDialogFragment.TAG).getView().findViewById(R.id.action_button).performClick();
        assertTrue(next(auth) instanceof MainActivity);
        assertEquals(AuthStatus.GUEST, UserPrefs.getInstance().getAuthStatus());
    }

    /**
     * Taps the login screen's button, enters the birthday, and goes through the three slider pages
     * (cycle length 28, the first day of the last cycle, period length 5).
     */
    static void onboard(Activity auth, int button, LocalDate birthday, LocalDate firstDay) throws Exception {
        // The Next on the period-length page finishes onboarding, keeping the default length of 5.
        toLastPage(auth, button, birthday, firstDay);
        auth.findViewById(R.id.next_button).performClick();
    }

    /** Taps the button, enters the birthday, and goes through the first two slider pages. */
    private static void toLastPage(Activity auth, int button, LocalDate birthday, LocalDate firstDay) throws Exception {
        auth.findViewById(button).performClick();
        waitFor(() -> shown(auth) instanceof GuestRegistrationFragment);
        // Set here, as the pickers read the host clock for their start date.
        pick(auth, R.id.birthday_datePicker, birthday);
        auth.findViewById(R.id.birthday_next).performClick();
        waitFor(() -> shown(auth) instanceof RegistrationSliderFragment);
        pick(auth, R.id.first_day_last_cycle_datePicker, firstDay);
        // Two Next taps pass the cycle-length page, left at 28, and the first-day page set just
        // above, ending on the period-length page.
        for (int page = 0; page < 2; page++) {
            auth.findViewById(R.id.next_button).performClick();
        }
    }

    /**
     * DatePicker months are zero-based while LocalDate months run 1 to 12, so April (4) is passed
     * as 3.
     */
    static void pick(Activity activity, int id, LocalDate date) {
        ((DatePicker) activity.findViewById(id)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
    }
}
