/*
 * Robolectric tests drive the profile screen of a signed-in account in MainActivity and check both
 * the UI and the account record BackendStandIn holds. Each test starts from signIn() and
 * openProfile, which opens the profile from the drawer header. Edits then go through dialogs, menu
 * items or buttons. The assertions afterwards read UserPrefs, CalendarRepository and
 * BackendStandIn. The whileServerWaits blocks leave a screen while a request is still unanswered
 * and check which screen is in front once the late reply has been handled.
 */
package com.dalvofen.periodcalendar.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dalvofen.periodcalendar.AppTest;
import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.AuthActivity;
import com.dalvofen.periodcalendar.ui.activity.MainActivity;
import com.dalvofen.periodcalendar.ui.screen.ConfirmEmailFragment;
import com.dalvofen.periodcalendar.ui.screen.HomeFragment;
import com.dalvofen.periodcalendar.ui.screen.LoginFragment;
import com.dalvofen.periodcalendar.ui.screen.ProfileFragment;
import com.dalvofen.periodcalendar.ui.widget.ErrorEditText;
import com.google.gson.JsonObject;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import hoststandin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Profile: view and edit, change e-mail, change password, log out. */
public class ProfileTest extends AppTest {

    @Test
    public void profileShowsTheAccountAndSavesEditedNamesAndDurations() throws Exception {
        // openProfile hands back the same activity signIn gave, once the profile fields are
        // filled, so every assertion below reads views of that one activity.
        Activity main = openProfile(signIn());
        // Comparing two lists in one assertEquals reports every mismatching field at once; the
        // order is first name, last name, birth date, average cycle, average period, e-mail.
        assertEquals(Arrays.asList("Anna", "Smith", "1990-04-12", "28", "5", EMAIL),
                Arrays.asList(text(main, R.id.profile_edit_first_name), text(main, R.id.profile_edit_last_name),
                        text(main, R.id.profile_edit_dob), text(main, R.id.profile_average_cycle),
                        text(main, R.id.profile_average_period), text(main, R.id.change_email_textView)));

        type(main, R.id.profile_edit_first_name, "Maria");
        // The average cycle is not typed: tapping it opens an AlertDialog holding a NumberPicker,
        // which is taken here as the latest dialog shown.
        main.findViewById(R.id.profile_average_cycle).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.cycle_number_picker)).setValue(30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The menu save comes only after the picker has closed, so the value 30 has already been
        // applied to the form.
        waitFor(() -> !picker.isShowing());
        Shadows.shadowOf(main).clickMenuItem(R.id.action_profile_done);
        // Reaching HomeFragment marks the end of the save; the server record, UserPrefs and the
        // drawer are read only after that.
        waitFor(() -> shown(main) instanceof HomeFragment);

        // The new first name and the cycle of 30 must reach both the account record and UserPrefs,
        // while the last name stays, so the drawer joins them as "Maria Smith".
        JsonObject account = BackendStandIn.profile(EMAIL);
        assertEquals("Maria", account.get("first_name").getAsString());
        assertEquals(30, account.get("avg_cycle_duration").getAsInt());
        assertEquals(30, UserPrefs.getInstance().getCycleDuration());
        assertEquals("Maria Smith", text(main, R.id.user_name_drawer));
    }

    @Test
    public void newEmailIsConfirmedWithItsCodeAndShownInTheDrawer() throws Exception {
        Activity main = openProfile(signIn());
        // The change-email form is in front once its new-email field can be found; its old-email
        // field comes prefilled with the current address.
        main.findViewById(R.id.profile_change_email_ll).performClick();
        waitFor(() -> main.findViewById(R.id.change_email_new_email) != null);
        assertEquals(EMAIL, ((ErrorEditText) main.findViewById(R.id.change_email_old_email)).getText().toString());
        ((ErrorEditText) main.findViewById(R.id.change_email_new_email)).setText("maria@example.com");
        ((ErrorEditText) main.findViewById(R.id.change_email_password)).setText(PASSWORD);
        // A correct password moves the flow to ConfirmEmailFragment; the code typed there is the
        // one BackendStandIn issued for the new address, not the old one.
        main.findViewById(R.id.change_email_button).performClick();

        waitFor(() -> shown(main) instanceof ConfirmEmailFragment);
        type(main, R.id.confirm_code_edit_text, BackendStandIn.confirmationCode("maria@example.com"));
        main.findViewById(R.id.confirm_email_button).performClick();
        // Confirming starts a new activity, which next(main) returns; its drawer must show the new
        // address, and UserPrefs must hold it too.
        Activity changed = next(main);
        assertEquals("maria@example.com", text(changed, R.id.user_email_drawer));
        assertEquals("maria@example.com", UserPrefs.getInstance().getDecryptedEmail());
        // The account is moved, not copied: the old address has no record left and the new one
        // carries email_status 1.
        assertNull(BackendStandIn.profile(EMAIL));
        assertEquals(1, BackendStandIn.profile("maria@example.com").get("email_status").getAsInt());
    }

    @Test
    public void refusedEmailChangeKeepsNoNewEmailAndLeavingASentChangeShowsNoError() throws Exception {
        Activity main = openProfile(signIn());
        main.findViewById(R.id.profile_change_email_ll).performClick();
        waitFor(() -> main.findViewById(R.id.change_email_new_email) != null);
        ((ErrorEditText) main.findViewById(R.id.change_email_new_email)).setText("maria@example.com");
        ((ErrorEditText) main.findViewById(R.id.change_email_password)).setText("wrong1234");
        // The wrong password is refused; the button turning enabled again marks the handled
        // answer, and by then getEmailTemp must hold no new address.
        View submit = main.findViewById(R.id.change_email_button);
        submit.performClick();
        waitFor(submit::isEnabled);
        assertEquals("", UserPrefs.getInstance().getEmailTemp());

        ((ErrorEditText) main.findViewById(R.id.change_email_password)).setText(PASSWORD);
        // With the right password the request is sent and the form left at once while the server
        // holds the answer; once that answer is handled, ProfileFragment must still be in front.
        whileServerWaits(() -> {
            submit.performClick();
            main.onBackPressed();
            return null;
        });
        assertTrue(shown(main) instanceof ProfileFragment);
    }

    @Test
    public void newPasswordReplacesTheTokenAndAfterLogoutLogsIn() throws Exception {
        Activity main = openProfile(signIn());
        // The old auth header is kept so the check below can prove that the password change issued
        // a new one.
        String oldToken = UserPrefs.getInstance().getAuthHeader();
        main.findViewById(R.id.profile_change_pwd_ll).performClick();
        waitFor(() -> main.findViewById(R.id.change_pwd_button) != null);
        type(main, R.id.change_old_pwd_edit_text, PASSWORD);
        type(main, R.id.change_new_pwd_edit_text, "another456");
        type(main, R.id.change_confirm_pwd_edit_text, "another456");
        main.findViewById(R.id.change_pwd_button).performClick();
        // Success is shown as a message somewhere in the window, so every visible text of the
        // decor view is searched for it.
        waitFor(() -> visibleTexts(main.getWindow().getDecorView()).contains(main.getString(R.string.change_password_success)));
        // A changed header and a successful getProfile call made with it show that the server
        // accepts the new token.
        assertNotEquals(oldToken, UserPrefs.getInstance().getAuthHeader());
        assertTrue(Api.getApiService().getProfile().execute().isSuccessful());

        // log out: the user data goes, the login screen comes
        openProfile(main).findViewById(R.id.log_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging out replaces MainActivity with AuthActivity showing LoginFragment.
        Activity login = next(main);
        assertTrue(login instanceof AuthActivity && shown(login) instanceof LoginFragment);
        assertEquals(AuthStatus.NONE, UserPrefs.getInstance().getAuthStatus());
        // Both values are joined so that one assertion checks both: the result equals "" only when
        // each is an empty string, and a null would appear as "null" and fail.
        assertEquals("", UserPrefs.getInstance().getAuthHeader() + UserPrefs.getInstance().getFirstName());
        assertTrue(CalendarRepository.getInstance().getPeriodDays().isEmpty());

        // Only the new password logs in now, and it must reach MainActivity again.
        logIn(login, "another456");
        assertTrue(next(login) instanceof MainActivity);
    }

    @Test
    public void emptyFirstNameAndANewPasswordEqualToTheOldAreRefused() throws Exception {
        Activity main = openProfile(signIn());
        // An empty first name makes the save fail with an error on that field, and the screen
        // stays on the profile.
        type(main, R.id.profile_edit_first_name, "");
        Shadows.shadowOf(main).clickMenuItem(R.id.action_profile_done);
        assertEquals(main.getString(R.string.error_first_name_empty),
                ((MaterialEditText) main.findViewById(R.id.profile_edit_first_name)).getError().toString());
        assertTrue(shown(main) instanceof ProfileFragment);

        main.findViewById(R.id.profile_change_pwd_ll).performClick();
        waitFor(() -> main.findViewById(R.id.change_pwd_button) != null);
        type(main, R.id.change_old_pwd_edit_text, PASSWORD);
        // Focus is moved off the new-password field after typing; the assertion expects the
        // same-as-old error to be set on that field by then.
        main.findViewById(R.id.change_new_pwd_edit_text).requestFocus();
        type(main, R.id.change_new_pwd_edit_text, PASSWORD);
        main.findViewById(R.id.change_confirm_pwd_edit_text).requestFocus();
        assertEquals(main.getString(R.string.pass_new_same_old),
                ((MaterialEditText) main.findViewById(R.id.change_new_pwd_edit_text)).getError().toString());
        // With that error the change button stays disabled, and the server still holds "Anna", so
        // the refused profile save never reached it.
        assertFalse(main.findViewById(R.id.change_pwd_button).isEnabled());
        assertEquals("Anna", BackendStandIn.profile(EMAIL).get("first_name").getAsString());
    }

    /** Taps the name in the drawer header and waits for the profile to load. */
    private static Activity openProfile(Activity main) throws Exception {
        ((View) main.findViewById(R.id.user_name_drawer).getParent()).performClick();
        // The tap goes to the parent of the drawer's name view. The wait also needs a non-empty
        // first name, because the fragment being in front doesn't show that the account has been
        // loaded into it.
        waitFor(() -> shown(main) instanceof ProfileFragment && !text(main, R.id.profile_edit_first_name).isEmpty());
        return main;
    }
}
