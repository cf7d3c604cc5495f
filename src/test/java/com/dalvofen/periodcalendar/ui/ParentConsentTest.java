/*
 * Covers the consent path for an underage registration. A 15-year-old onboards through the
 * registration button, fills in ParentApprovalFragment and lands in MainActivity with status
 * NEED_PARENT_CONFIRM. The drawer's login button then opens AuthActivity on a parent check. While
 * the parent has not confirmed, that check offers a change of the parent's e-mail. Once
 * BackendStandIn confirms the parent, it offers a prefilled RegistrationFragment with the e-mail
 * locked. Other tests close screens while whileServerWaits holds requests, to check that late
 * answers still leave the flow working.
 */
package com.dalvofen.periodcalendar.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalvofen.periodcalendar.AppTest;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.AuthActivity;
import com.dalvofen.periodcalendar.ui.activity.MainActivity;
import com.dalvofen.periodcalendar.ui.screen.ChangeParentEmailFragment;
import com.dalvofen.periodcalendar.ui.screen.ConfirmEmailFragment;
import com.dalvofen.periodcalendar.ui.screen.ParentConfirmFragment;
import com.dalvofen.periodcalendar.ui.screen.ParentApprovalFragment;
import com.dalvofen.periodcalendar.ui.screen.RegistrationFragment;
import com.dalvofen.periodcalendar.ui.screen.RegistrationSliderFragment;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.LocalDate;

import hoststandin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Parental consent: the request, registering once the parent confirmed, changing the parent's e-mail. */
public class ParentConsentTest extends AppTest {

    /**
     * The parent's address sent with the consent request and later expected on the server.
     */
    private static final String PARENT = "mother@example.com";

    @Test
    public void underageRegistrationAsksTheParent() throws Exception {
        Activity main = requestConsent();
        assertTrue(main instanceof MainActivity);
        assertEquals(AuthStatus.NEED_PARENT_CONFIRM, UserPrefs.getInstance().getAuthStatus());
        assertEquals(EMAIL, UserPrefs.getInstance().getDecryptedEmail());
        assertEquals(PARENT, BackendStandIn.parentEmail(EMAIL));
    }

    @Test
    public void confirmedParentLetsTheLockedRegistrationThrough() throws Exception {
        Activity main = requestConsent();
        // BackendStandIn must accept the parent's confirmation before the check is opened, or the
        // check would still show the not-confirmed screen.
        assertTrue(BackendStandIn.confirmParent(EMAIL));
        Activity auth = openParentCheck(main);
        waitFor(() -> shown(auth) instanceof RegistrationFragment);
        TextView email = (TextView) auth.findViewById(R.id.registration_email_edit_text);
        assertEquals(EMAIL, email.getText().toString());
        // The e-mail comes from the consent request and cannot be edited, while the name is
        // prefilled from it too.
        assertFalse(email.isEnabled());
        assertEquals("Anna", ((TextView) auth.findViewById(R.id.registration_first_name_edit_text)).getText().toString());
        RegistrationTest.submitRegistration(auth);
        waitFor(() -> shown(auth) instanceof ConfirmEmailFragment);
        assertEquals(AuthStatus.NEED_EMAIL_CONFIRM, UserPrefs.getInstance().getAuthStatus());
        assertNotNull(BackendStandIn.confirmationCode(EMAIL));
    }

    @Test
    public void parentEmailCanBeChanged() throws Exception {
        Activity auth = typeNewParentEmail(requestConsent());
        auth.findViewById(R.id.change_parents_email_button).performClick();
        // Sending the new address finishes the auth activity, which signals that the server can be
        // checked.
        waitFor(auth::isFinishing);
        assertEquals("father@example.com", BackendStandIn.parentEmail(EMAIL));
    }

    @Test
    public void parentScreensClosedBeforeTheirAnswersLeaveTheNextCheckWorking() throws Exception {
        Activity main = requestConsent();
        Activity change = typeNewParentEmail(main);
        // The change is sent and its screen closed and destroyed before any answer arrives, yet
        // the server still ends up with the new address.
        whileServerWaits(() -> {
            change.findViewById(R.id.change_parents_email_button).performClick();
            change.findViewById(R.id.close_button).performClick();
            destroy(change);
            return null;
        });
        assertEquals("father@example.com", BackendStandIn.parentEmail(EMAIL));

        assertTrue(BackendStandIn.confirmParent(EMAIL));
        // A check is opened and left before it answers; a fresh check afterwards must still reach
        // the registration form.
        whileServerWaits(() -> {
            Activity check = openParentCheck(main);
            check.onBackPressed();
            destroy(check);
            return null;
        });
        Activity auth = openParentCheck(main);
        waitFor(() -> shown(auth) instanceof RegistrationFragment);
    }

    @Test
    public void leavingTheConsentRequestBeforeItsAnswerReturnsToTheSlider() throws Exception {
        Activity auth = acceptLicence();
        fillConsent(auth);
        // Going back while the consent request is unanswered must leave the auth screen on the
        // slider rather than moving on when the answer arrives.
        whileServerWaits(() -> {
            auth.findViewById(R.id.parent_approve_continue_button).performClick();
            auth.onBackPressed();
            return null;
        });
        assertTrue(shown(auth) instanceof RegistrationSliderFragment);
    }

    /** A 15-year-old taps "Registration", goes through the onboarding and sends the consent request. */
    private static Activity requestConsent() throws Exception {
        Activity auth = acceptLicence();
        fillConsent(auth);
        auth.findViewById(R.id.parent_approve_continue_button).performClick();
        // The wait makes sure MainActivity's start is queued before followStarts resolves it.
        waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return followStarts(auth);
    }

    /** A 15-year-old taps "Registration", goes through the onboarding and fills in the consent request. */
    private static void fillConsent(Activity auth) throws Exception {
        // The onboarding ends on ParentApprovalFragment rather than MainActivity because the
        // birthday is only 15 years back.
        GuestTest.onboard(auth, R.id.registration_button, LocalDate.now().minusYears(15), LocalDate.parse(LAST_PERIOD));
        waitFor(() -> shown(auth) instanceof ParentApprovalFragment);
        type(auth, R.id.parent_approve_user_name_edit_text, "Anna");
        type(auth, R.id.parent_approve_last_name_edit_text, "Smith");
        type(auth, R.id.parent_approve_user_email_edit_text, EMAIL);
        type(auth, R.id.parent_approve_parent_email_edit_text, PARENT);
    }

    /** Opens the parent check, then the change of the parent's e-mail, and types the new one. */
    private static Activity typeNewParentEmail(Activity main) throws Exception {
        Activity auth = openParentCheck(main);
        // The visible not-confirmed text shows the check has answered that the parent has not
        // confirmed yet, so the change button can be used.
        waitFor(() -> shown(auth) instanceof ParentConfirmFragment
                && auth.findViewById(R.id.parent_has_not_confirmed_text).getVisibility() == View.VISIBLE);
        auth.findViewById(R.id.change_parents_email_button).performClick();
        waitFor(() -> shown(auth) instanceof ChangeParentEmailFragment);
        type(auth, R.id.change_parents_email_edit_text, "father@example.com");
        return auth;
    }

    /** Taps the drawer's login button, which opens the parent check while the consent is pending. */
    private static Activity openParentCheck(Activity main) throws Exception {
        // While consent is pending this button leads to AuthActivity, and the assertion checks
        // that this was the activity started.
        main.findViewById(R.id.draver_header_login_button).performClick();
        Activity auth = followStarts(main);
        assertTrue(auth instanceof AuthActivity);
        return auth;
    }
}
