/*
 * Robolectric tests of the settings screens for a logged-in account. The prediction options change
 * the cycle length CalendarRepository reports. The two erase actions each go through a
 * confirmation dialog and are checked both on the device and in BackendStandIn. openSettings opens
 * the screen from the drawer, and confirm taps OK on the latest dialog. One test leaves while an
 * erase is pending; another makes the server reject the session, to check the pending calendar
 * reset and the way back to login.
 */
package com.dalvofen.periodcalendar.ui;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dalvofen.periodcalendar.AppTest;
import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.AuthActivity;
import com.dalvofen.periodcalendar.ui.screen.HomeFragment;
import com.dalvofen.periodcalendar.ui.screen.IgnoreCycleFragment;
import com.dalvofen.periodcalendar.ui.screen.SettingsFragment;
import com.dalvofen.periodcalendar.ui.screen.SmartPredictionSettingFragment;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import hoststandin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: smart prediction, ignoring irregular cycles, erasing data and the account. */
public class SettingsTest extends AppTest {

    @Test
    public void smartPredictionAndIgnoringIrregularCyclesChooseTheCycleLengthUsed() throws Exception {
        // Cycles of 30, 30, 30 and 45 days before the last period: 34 on average, 30 without the irregular one.
        BackendStandIn.createUser(EMAIL, PASSWORD, "Anna", "Smith", "1990-04-12", LAST_PERIOD);
        // Starts 135, 105, 75 and 45 days before LAST_PERIOD, plus LAST_PERIOD itself, give the
        // gaps listed above; 135 / 4 = 33.75, which appears as 34.
        for (int daysBefore : new int[] {45, 75, 105, 135}) {
            BackendStandIn.addPeriod(EMAIL, LocalDate.parse(LAST_PERIOD).minusDays(daysBefore).toString());
        }
        Activity auth = acceptLicence();
        logIn(auth, PASSWORD);
        // Login starts MainActivity; the wait ends once that start is queued, and followStarts
        // opens it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity main = followStarts(auth);
        assertEquals(34, CalendarRepository.getInstance().getCycleLength());

        openSettings(main);
        main.findViewById(R.id.settings_ignore).performClick();
        waitFor(() -> shown(main) instanceof IgnoreCycleFragment);
        // Ticking ignore takes effect at once: the 45-day cycle drops out of the average, leaving
        // 30.
        main.findViewById(R.id.settings_ignore_cycle).performClick();
        assertTrue(UserPrefs.getInstance().isIrregularCyclesIgnored());
        assertEquals(30, CalendarRepository.getInstance().getCycleLength());

        main.onBackPressed();
        waitFor(() -> shown(main) instanceof SettingsFragment);
        // settings_use_average is clicked twice: the first click opens
        // SmartPredictionSettingFragment, and the second reaches the view with that id on the new
        // screen and turns smart prediction off, after which the length is 28.
        main.findViewById(R.id.settings_use_average).performClick();
        waitFor(() -> shown(main) instanceof SmartPredictionSettingFragment);
        main.findViewById(R.id.settings_use_average).performClick();
        assertFalse(UserPrefs.getInstance().isSmartPredictionEnabled());
        assertEquals(28, CalendarRepository.getInstance().getCycleLength());
        main.onBackPressed();
        waitFor(() -> shown(main) instanceof SettingsFragment);
        // With smart prediction off, the ignore option is disabled.
        assertFalse(main.findViewById(R.id.settings_ignore).isEnabled());
    }

    @Test
    public void erasingDataResetsTheCalendarThenErasingTheAccountDeletesItAndLogsOut() throws Exception {
        Activity main = signIn();
        openSettings(main);
        main.findViewById(R.id.settings_erase_data).performClick();
        confirm();
        // The erase shows a progress view; its turning GONE marks the end of the request.
        View progress = main.findViewById(R.id.progress_view);
        waitFor(() -> progress.getVisibility() == View.GONE);
        // Erasing data clears the stored day, the cycle start and the server's days, but it keeps
        // the account.
        assertNull(CalendarRepository.getInstance().getDayById(LAST_PERIOD));
        assertEquals("", UserPrefs.getInstance().getCycleStart());
        assertTrue(BackendStandIn.days(EMAIL).isEmpty());

        main.findViewById(R.id.settings_erase_account_data).performClick();
        confirm();
        // Erasing the account sets the status to NONE, removes the account on the server and moves
        // to AuthActivity.
        waitFor(() -> UserPrefs.getInstance().getAuthStatus() == AuthStatus.NONE);
        assertFalse(BackendStandIn.hasAccount(EMAIL));
        assertTrue(followStarts(main) instanceof AuthActivity);
    }

    @Test
    public void leavingWhileTheAccountIsErasedShowsNoError() throws Exception {
        Activity main = signIn();
        openSettings(main);
        main.findViewById(R.id.settings_erase_account_data).performClick();
        // OK and back both happen while the server holds the answer, and the inner wait makes sure
        // HomeFragment is shown before the block ends; it must still be in front after the reply.
        whileServerWaits(() -> {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            main.onBackPressed();
            waitFor(() -> shown(main) instanceof HomeFragment);
            return null;
        });
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void anExpiredSessionKeepsTheCalendarResetPendingAndOffersToLogInAgain() throws Exception {
        Activity main = signIn();
        openSettings(main);
        // After BackendStandIn.reset() the app's session is no longer accepted, so the calendar
        // erase below is refused.
        BackendStandIn.reset();
        main.findViewById(R.id.settings_erase_data).performClick();
        confirm();
        View progress = main.findViewById(R.id.progress_view);
        waitFor(() -> progress.getVisibility() == View.GONE);
        // the server refused the reset, so the next launch sends it again
        assertTrue(UserPrefs.getInstance().isCalendarResetPending());

        main.findViewById(R.id.settings_erase_account_data).performClick();
        confirm();
        // The refused account erase shows the sad-face dialog with unauth_error; its action button
        // clears the auth status and opens AuthActivity.
        waitFor(() -> sadFace(main) != null);
        Dialog dialog = ((DialogFragment) sadFace(main)).getDialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.unauth_error)));
        dialog.findViewById(R.id.on_error_action_button).performClick();
        assertEquals(AuthStatus.NONE, UserPrefs.getInstance().getAuthStatus());
        assertTrue(followStarts(main) instanceof AuthActivity);
    }

    /** Opens Settings from the drawer. */
    static void openSettings(Activity main) throws Exception {
        // Drawer entry 6 leads to SettingsFragment.
        tapDrawer(main, 6);
        waitFor(() -> shown(main) instanceof SettingsFragment);
    }

    /** Taps OK in the dialog shown last. */
    private static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }
}
