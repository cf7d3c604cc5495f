/*
 * Checks login with e-mail and password against BackendStandIn. A confirmed account ends in
 * MainActivity as REGISTERED, with its e-mail stored and its server calendar loaded. A wrong
 * password puts an error on the password field and leaves the status NONE. A guest who logs in,
 * refuses to bring her days along and then meets a failed calendar download keeps her own days.
 */
package com.dalvofen.periodcalendar.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dalvofen.periodcalendar.AppTest;
import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.MainActivity;
import com.dalvofen.periodcalendar.ui.screen.RegistrationErrorFragment;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import hoststandin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Logging in with e-mail and password. */
public class LoginTest extends AppTest {

    @Test
    public void confirmedAccountOpensMainWithItsCalendar() throws Exception {
        Activity main = signIn();
        assertTrue(main instanceof MainActivity);
        assertEquals(AuthStatus.REGISTERED, UserPrefs.getInstance().getAuthStatus());
        assertEquals(EMAIL, UserPrefs.getInstance().getDecryptedEmail());
        // LAST_PERIOD comes from the account's calendar on the server, so its type 1 shows the
        // download was stored in CalendarRepository.
        assertEquals(1, CalendarRepository.getInstance().getDayById(LAST_PERIOD).getDayType());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // The account exists but with a different password, so logging in with PASSWORD does not
        // match it.
        BackendStandIn.createUser(EMAIL, "another123", "Anna", "Smith", "1990-04-12", "");
        Activity auth = acceptLicence();
        logIn(auth, PASSWORD);
        MaterialEditText password = (MaterialEditText) auth.findViewById(R.id.login_password_edit_text);
        // The error is set on the field only after the server answers, so the test waits for it
        // before comparing it with the wrong_credentials text.
        waitFor(() -> password.getError() != null);
        assertEquals(auth.getString(R.string.wrong_credentials), password.getError().toString());
        assertEquals(AuthStatus.NONE, UserPrefs.getInstance().getAuthStatus());
    }

    @Test
    public void guestWhoseAccountCalendarFailsToDownloadKeepsHerOwnDays() throws Exception {
        BackendStandIn.createUser(EMAIL, PASSWORD, "Anna", "Smith", "1990-04-12", LAST_PERIOD);
        Activity auth = acceptLicence();
        LocalDate first = LocalDate.now().minusDays(3);
        // The guest onboards with a last cycle that began three days ago, giving her a local
        // period day on that date.
        GuestTest.onboard(auth, R.id.guest_mode_button, LocalDate.now().minusYears(15), first);
        Activity guest = next(auth);
        guest.findViewById(R.id.draver_header_login_button).performClick();
        Activity login = followStarts(guest);
        // Failing the "GET calendar" call makes the account calendar download fail after she logs
        // in.
        BackendStandIn.fail("GET calendar");
        logIn(login, PASSWORD);
        // she does not bring her own days into the account
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shown(login) instanceof RegistrationErrorFragment);
        // After refusing and reaching the error screen, her own first day is still stored with
        // type 1.
        assertEquals(1, CalendarRepository.getInstance().getDayById(first.toString()).getDayType());
    }
}
