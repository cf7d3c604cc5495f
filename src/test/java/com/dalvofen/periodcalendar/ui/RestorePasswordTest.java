/*
 * Robolectric tests of password recovery. restore opens RestorePasswordFragment from the login
 * screen, enters an e-mail and the birth date 12 April 1990, and taps send. Each test first
 * creates EMAIL with that same birth date in BackendStandIn, so only the e-mail decides whether
 * recovery succeeds.
 */
package com.dalvofen.periodcalendar.ui;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dalvofen.periodcalendar.AppTest;
import com.dalvofen.periodcalendar.ui.screen.EmailSentFragment;
import com.dalvofen.periodcalendar.ui.screen.LoginFragment;
import com.dalvofen.periodcalendar.ui.screen.RestorePasswordFragment;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import org.junit.Test;

import java.time.LocalDate;

import hoststandin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Restoring a password with e-mail and birthday. */
public class RestorePasswordTest extends AppTest {

    @Test
    public void matchingEmailAndBirthdayGetTheMailSent() throws Exception {
        BackendStandIn.createUser(EMAIL, PASSWORD, "Anna", "Smith", "1990-04-12", "");
        Activity auth = restore(EMAIL);
        // Success returns to LoginFragment while EmailSentFragment can still be found by its tag
        // in the fragment manager.
        waitFor(() -> shown(auth) instanceof LoginFragment
                && ((FragmentActivity) auth).getSupportFragmentManager().findFragmentByTag(EmailSentFragment.simpleName) != null);
    }

    @Test
    public void unknownEmailIsRefused() throws Exception {
        BackendStandIn.createUser(EMAIL, PASSWORD, "Anna", "Smith", "1990-04-12", "");
        // An address with no account gets restore_pwd_error on the e-mail field.
        Activity auth = restore("nobody@example.com");
        EditText email = (EditText) auth.findViewById(R.id.restore_email_edit_text);
        waitFor(() -> email.getError() != null);
        assertEquals(auth.getString(R.string.restore_pwd_error), email.getError().toString());
    }

    @Test
    public void leavingAfterSendAndDoneWhileTheMailIsRequestedShowsNoError() throws Exception {
        BackendStandIn.createUser(EMAIL, PASSWORD, "Anna", "Smith", "1990-04-12", "");
        Activity auth = restore(EMAIL);
        whileServerWaits(() -> {
            ((EditText) auth.findViewById(R.id.restore_email_edit_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            auth.findViewById(R.id.close_button).performClick();
            return null;
        });
        assertTrue(shown(auth) instanceof LoginFragment);
    }

    private static Activity restore(String email) throws Exception {
        Activity auth = acceptLicence();
        auth.findViewById(R.id.recover_pwd_button).performClick();
        waitFor(() -> shown(auth) instanceof RestorePasswordFragment);
        type(auth, R.id.restore_email_edit_text, email);
        // GuestTest.pick sets the date picker, so the birth date sent matches the one given to
        // createUser.
        GuestTest.pick(auth, R.id.birthday_datePicker, LocalDate.of(1990, 4, 12));
        auth.findViewById(R.id.restore_send_button).performClick();
        return auth;
    }
}
