/*
 * Runs the change-password form: three password fields, each with an eye button, and a submit
 * button. Text watchers keep three validity flags current on every keystroke and enable the button
 * only when all hold. Focus loss runs the fuller validatePassword check and shows a field error.
 * Each eye button's tag records both its show/hide state and whether it carries the ok mark, and
 * updateVisibilityIcon and toggleVisibility read and rewrite that tag. Submitting encrypts both
 * passwords and enqueues a Retrofit call whose result comes back to this fragment, which stores
 * the returned token or maps the server's status code to a field error.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.periodcalendar.api.APIError;
import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.api.ErrorUtils;
import com.dalvofen.periodcalendar.model.AuthToken;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.util.ActivityUtils;
import com.dalvofen.periodcalendar.util.CryptoUtil;
import com.dalvofen.periodcalendar.util.EmailValidator;
import com.dalvofen.periodcalendar.util.PasswordToggle;
import com.dalvofen.periodcalendar.util.ThemeUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Implements the Retrofit callback itself, so submitChange passes this to enqueue and the result
 * arrives in onResponse or onFailure.
 */
public class ChangePasswordFragment extends BaseFragment implements retrofit2.Callback<AuthToken> {

    public static final String TAG = ChangePasswordFragment.class.getSimpleName();

    /**
     * Tag values for the eye buttons. The GREY/OFF part names the eye drawable in use and is kept
     * when the ok mark replaces it, so the matching eye can be restored when the field turns
     * invalid again.
     */
    private static final String TAG_EYE_GREY = "ic_visibility_grey";
    private static final String TAG_EYE_OFF = "ic_visibility_off";
    private static final String TAG_OK_GREY = "ok_grey";
    private static final String TAG_OK_OFF = "ok_off";

    /**
     * Set only by the text watchers. updateSubmitButton and submitChange both need all three to be
     * true; they start false.
     */
    private boolean oldPwdValid = false;
    private boolean newPwdValid = false;
    private boolean confirmPwdMatches = false;

    private TextView.OnEditorActionListener editorActionListener;

    private MaterialEditText oldPwdEditText;
    private ImageView oldPwdEyeButton;
    private MaterialEditText newPwdEditText;
    private ImageView newPwdEyeButton;
    private MaterialEditText confirmPwdEditText;
    private ImageView confirmPwdEyeButton;
    private Button changePwdButton;

    /**
     * Held so onDestroyView() can reach the pending request.
     */
    private retrofit2.Call<AuthToken> changePwdCall;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_change_pwd, container, false);

        progressView = v.findViewById(R.id.progress_view);
        oldPwdEditText = (MaterialEditText) v.findViewById(R.id.change_old_pwd_edit_text);
        oldPwdEyeButton = (ImageView) v.findViewById(R.id.change_old_pwd_eye_button);

        newPwdEditText = (MaterialEditText) v.findViewById(R.id.change_new_pwd_edit_text);
        newPwdEyeButton = (ImageView) v.findViewById(R.id.change_new_pwd_eye_button);

        confirmPwdEditText = (MaterialEditText) v.findViewById(R.id.change_confirm_pwd_edit_text);
        confirmPwdEyeButton = (ImageView) v.findViewById(R.id.change_confirm_pwd_eye_button);

        changePwdButton = (Button) v.findViewById(R.id.change_pwd_button);

        // Runs before any listener is attached, while all flags are still false, so the button
        // starts disabled.
        updateSubmitButton();

        newPwdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus loss is where the full check runs and sets a visible error; typing only
                // updates flags and icons. A new password equal to the old one gets the
                // same-as-old error, which replaces any error validatePassword set just before.
                if (!hasFocus) {
                    String newVal = newPwdEditText.getText().toString();
                    validatePassword(newVal, newPwdEditText);

                    if (newVal.equals(oldPwdEditText.getText().toString()))
                        setFieldError(newPwdEditText, getString(R.string.pass_new_same_old));

                    newPwdEyeButton.setAlpha(newVal.length() > 0 ? 1f : 0.5f);
                }
            }
        });

        confirmPwdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String newVal = confirmPwdEditText.getText().toString();
                    String newPwd = newPwdEditText.getText().toString();
                    // An empty new password counts as a mismatch even when confirm is empty too.
                    // Here the eye alpha changes only on this error path; the text watcher keeps
                    // it current otherwise.
                    if (!newVal.equals(newPwd) || newPwd.length() == 0) {
                        setFieldError(confirmPwdEditText, getString(R.string.pass_not_match));
                        confirmPwdEyeButton.setAlpha(newVal.length() > 0 ? 1f : 0.5f);
                    }
                }
            }
        });

        oldPwdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String val = oldPwdEditText.getText().toString();
                    validatePassword(val, oldPwdEditText);
                    oldPwdEyeButton.setAlpha(val.length() > 0 ? 1f : 0.5f);
                }
            }
        });

        oldPwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString();
                String newPwd = newPwdEditText.getText().toString();

                // The flag uses isValidPassword alone; the message the user sees comes from
                // validatePassword when the field loses focus.
                oldPwdValid = EmailValidator.isValidPassword(value);

                boolean equalsOldPwd = newPwd.equals(value);
                // Recomputed as the new-password watcher does, so it recovers once they differ.
                newPwdValid = !equalsOldPwd && EmailValidator.isValidPassword(newPwd);
                // Two empty fields are equal, so emptying the old field while the new one is also
                // empty puts the same-as-old error on the new field.
                if (equalsOldPwd) {
                    setFieldError(newPwdEditText, getString(R.string.pass_new_same_old));
                }

                // When the flag is true, updateVisibilityIcon may replace the eye with the ok
                // icon; the alpha and helper updates follow it.
                updateVisibilityIcon(oldPwdEyeButton, oldPwdValid);
                updateSubmitButton();
                oldPwdEyeButton.setAlpha(value.length() > 0 ? 1f : 0.5f);
                // The helper shows below eight characters and is cleared to an empty string at
                // eight or more: 7 characters keep the hint, 8 remove it.
                oldPwdEditText.setHelperText(value.length() >= 8 ? "" : getString(R.string.login_password_helper));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each eye button starts tagged as the grey eye; toggleVisibility and updateVisibilityIcon
        // both call getTag().equals, so the tag must be set before either runs.
        oldPwdEyeButton.setTag(TAG_EYE_GREY);
        oldPwdEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordToggle.togglePasswordVisibility(oldPwdEditText);
                toggleVisibility(oldPwdEyeButton);
            }
        });

        newPwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString();
                // Validity needs both a difference from the old field and isValidPassword. Editing
                // the new field also recomputes the confirm match, because the unchanged confirm
                // text may now match or stop matching.
                newPwdValid = !value.equals(oldPwdEditText.getText().toString())
                        && EmailValidator.isValidPassword(value);
                updateVisibilityIcon(newPwdEyeButton, newPwdValid);
                confirmPwdMatches = confirmPwdEditText.getText().toString().equals(value)
                        && value.length() > 0;
                updateVisibilityIcon(confirmPwdEyeButton, confirmPwdMatches);
                updateSubmitButton();
                newPwdEyeButton.setAlpha(value.length() > 0 ? 1f : 0.5f);
                newPwdEditText.setHelperText(value.length() >= 8 ? "" : getString(R.string.login_password_helper));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        newPwdEyeButton.setTag(TAG_EYE_GREY);
        newPwdEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordToggle.togglePasswordVisibility(newPwdEditText);
                toggleVisibility(newPwdEyeButton);
            }
        });

        confirmPwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty confirm never matches, so two empty fields leave the flag false.
                confirmPwdMatches = s.toString().equals(newPwdEditText.getText().toString())
                        && s.toString().length() > 0;
                updateVisibilityIcon(confirmPwdEyeButton, confirmPwdMatches);
                updateSubmitButton();
                confirmPwdEyeButton.setAlpha(s.toString().length() > 0 ? 1f : 0.5f);
                confirmPwdEditText.setHelperText(s.toString().length() >= 8 ? "" : getString(R.string.login_password_helper));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmPwdEyeButton.setTag(TAG_EYE_GREY);
        confirmPwdEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordToggle.togglePasswordVisibility(confirmPwdEditText);
                toggleVisibility(confirmPwdEyeButton);
            }
        });

        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done from the confirm field submits. clearFocus first fires the confirm
                // focus listener's mismatch check, then the keyboard is hidden and submitChange
                // runs. Returning false leaves the event to the default editor handling as well.
                if (actionId == EditorInfo.IME_ACTION_DONE && v.equals(confirmPwdEditText)) {
                    confirmPwdEditText.clearFocus();
                    ActivityUtils.hideKeyboard(getBaseActivity());
                    submitChange();
                }
                return false;
            }
        };
        confirmPwdEditText.setOnEditorActionListener(editorActionListener);

        changePwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChange();
            }
        });

        android.support.v7.app.ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(getString(R.string.change_pwd_title));

        return v;
    }

    /**
     * Flips between the two eye states, changing drawable and tag together. Tags in an ok state
     * match neither branch and are left unchanged.
     */
    private void toggleVisibility(ImageView eyeButton) {
        if (eyeButton.getTag().equals(TAG_EYE_GREY)) {
            eyeButton.setImageResource(R.drawable.ic_visibility_off);
            eyeButton.setTag(TAG_EYE_OFF);
        } else if (eyeButton.getTag().equals(TAG_EYE_OFF)) {
            eyeButton.setImageResource(R.drawable.ic_visibility_grey);
            eyeButton.setTag(TAG_EYE_GREY);
        }
    }

    /**
     * Redraws the eye for the current tag, then applies the ok state. Valid: EYE_GREY becomes
     * OK_GREY, EYE_OFF becomes OK_OFF, and the themed iconOk drawable is shown. Invalid: OK_GREY
     * returns to EYE_GREY with the grey eye, OK_OFF to EYE_OFF with the off eye. E.g. tag EYE_OFF,
     * then valid true, then false, ends at EYE_OFF showing ic_visibility_off.
     */
    private void updateVisibilityIcon(ImageView eyeButton, boolean valid) {
        if (eyeButton.getTag().equals(TAG_EYE_GREY)) {
            eyeButton.setImageResource(R.drawable.ic_visibility_grey);
        } else if (eyeButton.getTag().equals(TAG_EYE_OFF)) {
            eyeButton.setImageResource(R.drawable.ic_visibility_off);
        }

        if (valid) {
            if (eyeButton.getTag().equals(TAG_EYE_GREY)) {
                eyeButton.setTag(TAG_OK_GREY);
            } else if (eyeButton.getTag().equals(TAG_EYE_OFF)) {
                eyeButton.setTag(TAG_OK_OFF);
            }
            eyeButton.setImageResource(ThemeUtils.getThemeResourceId(getActivity(), R.attr.iconOk));
        } else {
            if (eyeButton.getTag().equals(TAG_OK_GREY)) {
                eyeButton.setImageResource(R.drawable.ic_visibility_grey);
                eyeButton.setTag(TAG_EYE_GREY);
            } else if (eyeButton.getTag().equals(TAG_OK_OFF)) {
                eyeButton.setImageResource(R.drawable.ic_visibility_off);
                eyeButton.setTag(TAG_EYE_OFF);
            }
        }
    }

    /**
     * Returns at the first failing check, so at most one error is set per call; a true result sets
     * no error. Strength codes of zero or below go on to the personal-data checks.
     */
    private boolean validatePassword(String value, MaterialEditText editText) {
        int errorCode = EmailValidator.checkPasswordStrength(value);

        // codes 4, 2 and 6 reject the password, any other positive code means too few symbols
        if (errorCode == EmailValidator.PASSWORD_NO_LETTER_OR_DIGIT) {
            setFieldError(editText, getString(R.string.pass_field_invalid));
            return false;
        }

        if (errorCode == EmailValidator.PASSWORD_INVALID_CHARACTER) {
            setFieldError(editText, getString(R.string.pass_field_invalid));
            return false;
        }

        if (errorCode == 6) {
            setFieldError(editText, getString(R.string.pass_field_invalid));
            return false;
        }

        if (errorCode >= 1) {
            setFieldError(editText, getString(R.string.few_symbols_pass));
            return false;
        }

        // Names are compared whole and ignoring case: a stored name rejects the same letters in
        // any case but not with a digit added. equalsIgnoreCase returns false for a null name, so
        // a missing name rejects nothing. E-mail and birthday go through the EmailValidator
        // helpers instead.
        UserPrefs prefs = UserPrefs.getInstance();

        if (value.equalsIgnoreCase(prefs.getFirstName())) {
            setFieldError(editText, getString(R.string.pass_equals_name));
            return false;
        }

        if (value.equalsIgnoreCase(prefs.getLastName())) {
            setFieldError(editText, getString(R.string.pass_equals_lastname));
            return false;
        }

        if (EmailValidator.containsEmail(value, prefs.getDecryptedEmail())) {
            setFieldError(editText, getString(R.string.pass_equals_email));
            return false;
        }

        if (EmailValidator.containsBirthday(value, prefs.getBirthday())) {
            setFieldError(editText, getString(R.string.pass_equals_birthday));
            return false;
        }

        return true;
    }

    /**
     * Called after every watcher update. After a successful change it is also what re-enables the
     * button, once any field is edited.
     */
    private void updateSubmitButton() {
        boolean allValid = newPwdValid && oldPwdValid && confirmPwdMatches;
        changePwdButton.setEnabled(allValid);
    }

    private void submitChange() {
        // Repeats the button's condition because the Done key reaches here without going through
        // the button. The flags don't cover a new password equal to the stored name, e-mail or
        // birthday, so validatePassword rejects that here.
        if (newPwdValid && oldPwdValid && confirmPwdMatches
                && validatePassword(newPwdEditText.getText().toString(), newPwdEditText)) {
            // Only the old and new values are sent; the confirm field is checked locally only.
            changePwdCall = Api.getApiService().changePwd(CryptoUtil.encrypt(
                    oldPwdEditText.getText().toString()),
                    CryptoUtil.encrypt(newPwdEditText.getText().toString()));
            changePwdCall.enqueue(this);
            // onResponse hides progress in every case but re-enables the button only on an error
            // response; onFailure does both.
            showSubmitting();
        }
    }

    private void showSubmitting() {
        showProgress();
        changePwdButton.setEnabled(false);
    }

    private void showFailure() {
        // getView() is null once the view is gone, and the message is then dropped rather than
        // passed to Snackbar.make.
        View v = getView();
        if (v == null)
            return;

        Snackbar.make(v, R.string.change_password_failed,
                Snackbar.LENGTH_LONG)
                .show();
    }

    public void setFieldError(MaterialEditText editText, String message) {
        editText.setError(message);
    }

    @Override
    public void onResponse(retrofit2.Call<AuthToken> call, retrofit2.Response<AuthToken> response) {
        // On success the token is stored before the view check, so the new auth header is saved
        // even when the view has been destroyed. The button stays disabled after success.
        hideProgress();
        if (response.isSuccessful()) {
            AuthToken authToken = response.body();
            UserPrefs prefs = UserPrefs.getInstance();
            prefs.setAuthHeader(authToken.getAuthToken());

            View v = getView();
            if (v == null)
                return;

            Snackbar.make(v, R.string.change_password_success,
                    Snackbar.LENGTH_LONG)
                    .show();
        } else {
            // The error body is parsed only when handleError returns true; either way the button
            // is re-enabled. Any status other than the two mapped ones shows the generic failure
            // message.
            if (handleError(response.code())) {
                APIError apiError = ErrorUtils.parseError(response);
                if (apiError.statusCode() == 0) { // old password does not match
                    setFieldError(oldPwdEditText, getString(R.string.old_password_wrong));
                } else if (1 == apiError.statusCode()) { // new password matches old password
                    setFieldError(newPwdEditText, getString(R.string.pass_new_same_old));
                } else {
                    showFailure();
                }
            }
            changePwdButton.setEnabled(true);
        }
    }

    @Override
    public void onFailure(retrofit2.Call<AuthToken> call, Throwable t) {
        // A transport failure re-enables the button and shows the generic failure snackbar, with
        // no field error.
        hideProgress();
        changePwdButton.setEnabled(true);
        showFailure();
    }

    @Override
    void trackScreen() {
        // Reports this screen under the fixed name ChangePasswordScreen.
        super.trackScreen("ChangePasswordScreen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when nothing has been submitted from this view.
        if (changePwdCall != null)
            changePwdCall.cancel();
    }
}
