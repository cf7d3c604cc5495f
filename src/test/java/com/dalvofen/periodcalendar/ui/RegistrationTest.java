/*
 * Robolectric tests cover sign-up and e-mail confirmation on AuthActivity, checking the screens,
 * UserPrefs and what BackendStandIn stores. registerAdult accepts the licence, runs
 * GuestTest.onboard from the Registration button with a 1990 birth date and LAST_PERIOD, and then
 * fills and submits the form. unconfirmedLogin instead creates an account, marks it unconfirmed
 * and logs in until a code has been issued. Tests then read that code from BackendStandIn to type
 * it, to replace it, or to leave while a resend is pending.
 */
package com.dalvofen.periodcalendar.ui;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvofen.periodcalendar.AppTest;
import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.MainActivity;
import com.dalvofen.periodcalendar.ui.screen.ConfirmEmailFragment;
import com.dalvofen.periodcalendar.ui.screen.LoginFragment;
import com.dalvofen.periodcalendar.ui.screen.RegistrationFragment;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.LocalDate;

import hoststandin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Registering an account and confirming its e-mail with the code. */
public class RegistrationTest extends AppTest {

    @Test
    public void newAccountIsCreatedAndWaitsForItsCode() throws Exception {
        // Submitting the form must lead to ConfirmEmailFragment, with status NEED_EMAIL_CONFIRM
        // and a code issued for EMAIL.
        Activity auth = registerAdult();
        waitFor(() -> shown(auth) instanceof ConfirmEmailFragment);
        assertEquals(AuthStatus.NEED_EMAIL_CONFIRM, UserPrefs.getInstance().getAuthStatus());
        assertNotNull(BackendStandIn.confirmationCode(EMAIL));
        // The period entered during onboarding is stored on the server as five days, the first of
        // them dated LAST_PERIOD.
        assertEquals(5, BackendStandIn.days(EMAIL).size());
        assertEquals(LAST_PERIOD, BackendStandIn.days(EMAIL).get(0).get("date").getAsString());
    }

    @Test
    public void usedEmailIsRefused() throws Exception {
        // EMAIL is taken before the form is sent, so registration must be refused with an error on
        // the e-mail field, and the auth status stays NONE.
        BackendStandIn.createUser(EMAIL, "another123", "Anna", "Smith", "1990-04-12", "");
        Activity auth = registerAdult();
        MaterialEditText email = (MaterialEditText) auth.findViewById(R.id.registration_email_edit_text);
        waitFor(() -> email.getError() != null);
        assertEquals(auth.getString(R.string.error_email_incorrect_and_used), email.getError().toString());
        assertEquals(AuthStatus.NONE, UserPrefs.getInstance().getAuthStatus());
    }

    @Test
    public void newCodeConfirmsTheEmailAndOpensMain() throws Exception {
        Activity auth = unconfirmedLogin();
        // The first code is kept so that the wait below can tell when a different one has been
        // issued.
        String sent = BackendStandIn.confirmationCode(EMAIL);
        auth.findViewById(R.id.resend_code_button).performClick();
        // The wait needs both a new code and the resend button enabled again, so the app has
        // finished handling the request too.
        waitFor(() -> !sent.equals(BackendStandIn.confirmationCode(EMAIL)) && auth.findViewById(R.id.resend_code_button).isEnabled());
        type(auth, R.id.confirm_code_edit_text, BackendStandIn.confirmationCode(EMAIL));
        auth.findViewById(R.id.confirm_email_button).performClick();
        // Confirming starts MainActivity; the wait ends once a started activity is queued, and
        // followStarts then opens it.
        waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity main = followStarts(auth);
        assertTrue(main instanceof MainActivity);
        assertEquals(AuthStatus.REGISTERED, UserPrefs.getInstance().getAuthStatus());
        // Day type 1 on LAST_PERIOD shows that the account's period was loaded into
        // CalendarRepository after confirmation.
        assertEquals(1, CalendarRepository.getInstance().getDayById(LAST_PERIOD).getDayType());
        assertEquals(EMAIL, ((TextView) main.findViewById(R.id.user_email_drawer)).getText().toString());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        Activity auth = unconfirmedLogin();
        // The issued code plus one, wrapped at a million and padded back to six digits, always
        // differs from it: "004211" gives "004212", and "999999" gives 1000000 % 1000000 = 0, so
        // "000000".
        String wrong = String.format("%06d", (Integer.parseInt(BackendStandIn.confirmationCode(EMAIL)) + 1) % 1000000);
        type(auth, R.id.confirm_code_edit_text, wrong);
        auth.findViewById(R.id.confirm_email_button).performClick();
        MaterialEditText code = (MaterialEditText) auth.findViewById(R.id.confirm_code_edit_text);
        waitFor(() -> code.getError() != null);
        assertEquals(auth.getString(R.string.code_not_valid), code.getError().toString());
        assertNotEquals(AuthStatus.REGISTERED, UserPrefs.getInstance().getAuthStatus());
    }

    @Test
    public void leavingWhileANewCodeIsSentReturnsToLogin() throws Exception {
        Activity auth = unconfirmedLogin();
        // Resend is tapped and the back button pressed while the server holds the reply; the reply
        // arriving later must not take the screen away from LoginFragment.
        whileServerWaits(() -> {
            auth.findViewById(R.id.resend_code_button).performClick();
            auth.findViewById(R.id.back_button).performClick();
            return null;
        });
        assertTrue(shown(auth) instanceof LoginFragment);
    }

    /** An adult taps "Registration", goes through the onboarding and fills in the form. */
    private static Activity registerAdult() throws Exception {
        // acceptLicence gives AuthActivity. Onboarding starts from the Registration button with
        // the birth date 12 April 1990 and LAST_PERIOD as the last period.
        Activity auth = acceptLicence();
        GuestTest.onboard(auth, R.id.registration_button, LocalDate.of(1990, 4, 12), LocalDate.parse(LAST_PERIOD));
        waitFor(() -> shown(auth) instanceof RegistrationFragment);
        type(auth, R.id.registration_first_name_edit_text, "Anna");
        type(auth, R.id.registration_last_name_edit_text, "Smith");
        type(auth, R.id.registration_email_edit_text, EMAIL);
        submitRegistration(auth);
        return auth;
    }

    /** Types the password, ticks the opt-in and taps Register. */
    static void submitRegistration(Activity auth) {
        // The opt-in is ticked before Register is tapped, so the form is sent with it set.
        type(auth, R.id.registration_password_edit_text, PASSWORD);
        ((CompoundButton) auth.findViewById(R.id.opt_in_checkbox)).setChecked(true);
        auth.findViewById(R.id.registration_register_button).performClick();
    }

    /** Logs in with an account whose e-mail is not confirmed; returns once its code was sent. */
    private static Activity unconfirmedLogin() throws Exception {
        // setConfirmed(false) works on the account createUser just made, so the login below lands
        // on ConfirmEmailFragment instead of MainActivity.
        BackendStandIn.createUser(EMAIL, PASSWORD, "Anna", "Smith", "1990-04-12", LAST_PERIOD);
        BackendStandIn.setConfirmed(EMAIL, false);
        Activity auth = acceptLicence();
        logIn(auth, PASSWORD);
        // Returning only once a code exists lets callers read it from BackendStandIn right away.
        waitFor(() -> shown(auth) instanceof ConfirmEmailFragment && BackendStandIn.confirmationCode(EMAIL) != null);
        return auth;
    }
}
