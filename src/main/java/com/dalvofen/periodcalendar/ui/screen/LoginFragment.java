/*
 * Runs the login screen: email and password fields, buttons for login, guest mode, registration
 * and password recovery, and a petals frame animation driven by the lifecycle methods. On every
 * edit, each field's text watcher reruns isFormValid on both fields and enables or disables the
 * login button. Leaving a field runs the stricter validateEmail or validatePassword, which write
 * errors onto the fields. submitLogin validates, asks a guest whether to sync local data, and then
 * signIn hands the encrypted credentials to AuthRepository and locks the form. The repository
 * answers through onSuccess, onError or onNeedsChange, which unlock the form or replace the
 * fragment in R.id.frame_container with a back stack entry.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.periodcalendar.AppConfig;
import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.api.APIError;
import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.data.auth.AuthContract;
import com.dalvofen.periodcalendar.data.auth.AuthRepository;
import com.dalvofen.periodcalendar.model.AppUser;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.MainActivity;
import com.dalvofen.periodcalendar.util.CryptoUtil;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.dalvofen.periodcalendar.util.EditTextFilters;
import com.dalvofen.periodcalendar.util.EmailValidator;
import com.dalvofen.periodcalendar.util.FrameAnimationManager;
import com.dalvofen.periodcalendar.util.PasswordToggle;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The click listener covers the login, guest-mode and registration buttons. The recover button and
 * the eye icon get their own anonymous listeners. The LoginCallback methods receive the result of
 * AuthRepository.login.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, AuthContract.LoginCallback {
    public static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Created once per view in onCreateView and null-checked in every lifecycle method that drives
     * it.
     */
    private FrameAnimationManager.FramesSequenceAnimation animator;

    private Button loginButton;

    private Button recoverButton;

    private MaterialEditText emailField;
    private MaterialEditText passwordField;

    private ImageView emailErrorIcon;
    private ImageView passwordToggle;

    private ImageView petalsView;
    /**
     * Kept in a field because signIn detaches it by setting null, which stops the Done key from
     * submitting again while a login is running. onError attaches it again.
     */
    private TextView.OnEditorActionListener editorActionListener;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        progressView = view.findViewById(R.id.progress_view);

        emailField = (MaterialEditText) view.findViewById(R.id.login_email_edit_text);
        passwordField = (MaterialEditText) view.findViewById(R.id.login_password_edit_text);

        passwordToggle = (ImageView) view.findViewById(R.id.login_pwd_eye_button);
        emailErrorIcon = (ImageView) view.findViewById(R.id.login_email_error_icon);

        loginButton = (Button) view.findViewById(R.id.login_button);
        Button guestModeButton = (Button) view.findViewById(R.id.guest_mode_button);
        Button registrationButton = (Button) view.findViewById(R.id.registration_button);
        recoverButton = (Button) view.findViewById(R.id.recover_pwd_button);
        petalsView = (ImageView) view.findViewById(R.id.petals_animation_imageView);

        // Built with the application context and only started on petalsView later, in onStart.
        animator = FrameAnimationManager.getInstance().createLargeAnimation(PeriodCalendarApp.getContext());

        // The tag records which eye icon is currently shown.
        passwordToggle.setTag("R.drawable.visibility_ic_w");
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordToggle.togglePasswordVisibility(passwordField);
                // The tags are plain strings, not resource ids. They must match exactly the
                // literals set on this view and checked in the password watcher, or the icon and
                // the tag drift apart.
                if (passwordToggle.getTag().equals("R.drawable.visibility_ic_w")) {
                    passwordToggle.setImageResource(R.drawable.ic_visibility_off_white);
                    passwordToggle.setTag("R.drawable.ic_visibility_off_white");
                } else {
                    passwordToggle.setImageResource(R.drawable.visibility_ic_w);
                    passwordToggle.setTag("R.drawable.visibility_ic_w");
                }
            }
        });

        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits. Returning false leaves TextView to carry out its
                // default Done handling as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitLogin();
                }
                return false;
            }
        };
        passwordField.setOnEditorActionListener(editorActionListener);
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the other field so the button state always reflects both fields. The email
                // watcher mirrors this.
                String email = emailField.getText().toString();
                String password = s.toString();
                boolean formValid = isFormValid(email, password);

                setLoginEnabled(formValid);



                // Reapplies the image that matches the current tag, so the icon shown stays in
                // step with the tag after every edit.
                if (passwordToggle.getTag().equals("R.drawable.visibility_ic_w")) {
                    passwordToggle.setImageResource(R.drawable.visibility_ic_w);
                } else {
                    passwordToggle.setImageResource(R.drawable.ic_visibility_off_white);
                }

                // The eye icon is half transparent while the field is empty and fully opaque once
                // it has at least one character.
                passwordToggle.setAlpha((s.toString().length() > 0) ? 1.0f : 0.5f);

                // Uses the same 8-character threshold as isFormValid. With 7 characters the helper
                // text shows and the button stays disabled. At 8 the helper clears, and the button
                // is enabled if the email is also valid.
                passwordField.setHelperText((s.toString().length() >= 8) ? "" : getString(R.string.login_password_helper));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Full validation runs only on focus loss. validatePassword forces the icon alpha
                // to 1.0, so the next line sets it again from the length, and an empty field ends
                // at 0.5.
                if (!hasFocus) {
                    String password = passwordField.getText().toString();
                    validatePassword(password);
                    passwordToggle.setAlpha((password.length() > 0) ? 1.0f : 0.5f);
                }
            }
        });
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The email is checked, with an error shown, only when focus leaves the field.
                // While typing, the watcher below only hides the error icon.
                if (!hasFocus) {
                    String email = emailField.getText().toString();
                    validateEmail(email);
                }
            }
        });
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String email = s.toString();
                String password = passwordField.getText().toString();
                boolean formValid = isFormValid(email, password);

                // Any edit hides the icon that showFieldError made visible, even if the new text
                // is still invalid.
                emailErrorIcon.setVisibility(View.INVISIBLE);
                setLoginEnabled(formValid);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loginButton.setOnClickListener(this);
        guestModeButton.setText(R.string.guest_mode);

        // Only emailField receives the length filter. When input is rejected, the listener shows
        // the email-length alert on the field it is given.
        EditTextFilters lengthFilters = new EditTextFilters();
        lengthFilters.setListener(new EditTextFilters.InvalidInputListener() {
            @Override
            public void onInvalidInput(EditText v) {
                showFieldError((MaterialEditText) v, getString(R.string.email_length_exceed_alert));
            }
        });
        lengthFilters.applyLengthFilter(emailField);
        guestModeButton.setOnClickListener(this);
        registrationButton.setOnClickListener(this);
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("login", "tap_forgot", "login-main-tap_forgot-3"));
                // Replaces this fragment and adds the change to the back stack, so Back returns to
                // login.
                getFragmentManager().beginTransaction().replace(R.id.frame_container, RestorePasswordFragment.newInstance()).addToBackStack(RestorePasswordFragment.TAG).commit();
            }
        });
        // The repository keeps this fragment as its login callback. The login it starts is
        // cancelled in onDestroyView() together with the animation stop.
        AuthRepository.getInstance().setLoginCallback(this);
        return view;
    }

    // Resumes the petals animation if it is running, otherwise starts it.
    @Override
    public void onStart() {
        super.onStart();
        if (animator != null) {
            if (animator.isFinished()) {
                animator.resume();
            } else {
                animator.start(petalsView);
            }
        }
    }

    @Override
    void trackScreen() {
        // Reports this fragment to BaseFragment's screen tracking under the name "LoginScreen".
        super.trackScreen("LoginScreen");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses only when isFinished reports true, the same condition under which onStart() resumes
        // rather than restarts.
        if (animator != null && animator.isFinished()) {
            animator.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (animator != null) {
            animator.stop();
        }
        // Runs after the animation stop, once the views that the login callbacks update are being
        // torn down.
        AuthRepository.getInstance().cancelLogin();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view. Ids not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.login_button:
                submitLogin();
                break;
            case R.id.guest_mode_button: {
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("login", "tap_guest_mode", "login-main-tap_guest_mode-6"));
                // Guest mode clears the pending-sync flag, and registration sets it. A user
                // already in GUEST status just finishes the activity. Anyone else is sent to
                // GuestRegistrationFragment.
                AuthRepository.getInstance().setPendingSync(false);
                UserPrefs userPrefs = UserPrefs.getInstance();
                if (userPrefs.getAuthStatus() == AuthStatus.GUEST) {
                    getActivity().finish();
                } else {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frame_container, GuestRegistrationFragment.newInstance())
                            .addToBackStack(GuestRegistrationFragment.TAG)
                            .commit();
                }
                break;
            }
            case R.id.registration_button:
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("login", "tap_register", "login-main-tap_register-5"));
                AuthRepository.getInstance().setPendingSync(true);
                UserPrefs userPrefs = UserPrefs.getInstance();
                if (userPrefs.getAuthStatus() == AuthStatus.GUEST) {
                    // For a guest, the tutorial flag is reset before the age gate. Only the Yes
                    // branch of the sync dialog sets it back to true.
                    UserPrefs.getInstance().setTutorialShown(false);
                    // Age gate on whole years since the stored birthday. With a minimum of 18, age
                    // 17 gets the too-young SadFaceErrorFragment offering to continue as guest,
                    // and age 18 gets the sync dialog.
                    if (DateUtil.yearsSince(userPrefs.getBirthday()) >= AppConfig.getInstance().getMinAge()) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                        alertDialogBuilder.setTitle(R.string.synchronize_local_data);
                        // No leads to GuestRegistrationFragment. The pending-sync flag set to true
                        // above is left unchanged.
                        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.frame_container, GuestRegistrationFragment.newInstance())
                                        .addToBackStack(GuestRegistrationFragment.TAG)
                                        .commit();
                            }
                        });
                        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserPrefs.getInstance().setTutorialShown(true);
                                // The age is computed again from the birthday when the button is
                                // clicked, not reused from the gate check.
                                int age = DateUtil.yearsSince(userPrefs.getBirthday());
                                // The parent approval covers ages from min inclusive to max
                                // exclusive. For example, with min 18 and max 30, ages 18 to 29
                                // see ParentApprovalFragment and age 30 goes to
                                // RegistrationFragment.
                                if (age < AppConfig.getInstance().getMaxAge() && age >= AppConfig.getInstance().getMinAge()) {
                                    getFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.frame_container, ParentApprovalFragment.newInstance())
                                            .addToBackStack(ParentApprovalFragment.TAG)
                                            .commit();
                                } else {
                                    getFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.frame_container, RegistrationFragment.newInstance())
                                            .addToBackStack(RegistrationFragment.TAG)
                                            .commit();
                                }
                            }
                        });

                        // The dialog is created before it is shown so the listener can reach it.
                        // The typeface is applied in onShow because the dialog's buttons are only
                        // available once it has been shown.
                        final AlertDialog dialog = alertDialogBuilder.create();

                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                // The font asset is loaded again each time the dialog is shown.
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/gotham/GothaProBol.otf"), Typeface.BOLD);
                            }
                        });
                        dialog.show();
                    } else {
                        // The too-young dialog is shown through this transaction, which carries
                        // the SadFaceErrorFragment back stack entry, so Back dismisses it. The
                        // message is formatted with the minimum age.
                        FragmentTransaction transaction = getFragmentManager().beginTransaction().addToBackStack(SadFaceErrorFragment.TAG);
                        SadFaceErrorFragment.newInstance(getString(R.string.too_young_to_register_or_send_feedback, AppConfig.getInstance().getMinAge()),
                                SadFaceErrorFragment.UserAction.ACTION_CONTINUE_GUEST).show(transaction, SadFaceErrorFragment.TAG);
                    }
                } else {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frame_container, GuestRegistrationFragment.newInstance())
                            .addToBackStack(GuestRegistrationFragment.TAG)
                            .commit();
                }
                break;
        }
    }

    @Override
    public void onSuccess() {
        // Only the progress view is restored. The form stays locked because both branches leave
        // this screen.
        hideProgress();
        UserPrefs userPrefs = UserPrefs.getInstance();

        // A CONFIRMED email status counts as registered and goes to MainActivity. Every other value
        // sets NEED_EMAIL_CONFIRM and shows the confirm screen.
        if (userPrefs.getEmailStatus() == AppUser.CONFIRMED) {
            userPrefs.setAuthStatus(AuthStatus.REGISTERED);
            getActivity().finish();

            // MainActivity is started after finish() is called on the hosting activity.
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        } else {
            userPrefs.setAuthStatus(AuthStatus.NEED_EMAIL_CONFIRM);
            // The code resend is fire-and-forget. Both callbacks are empty, so success or failure
            // is ignored, and the screen change below happens at once.
            Api.getApiService().resendCode().enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {

                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {

                }
            });
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, ConfirmEmailFragment.newInstance());
            transaction.addToBackStack(ConfirmEmailFragment.TAG);
            transaction.commit();
        }
    }

    @Override
    public void onError(APIError error) {
        // Undoes everything signIn locked: the login button, the progress view, the recover button
        // and the Done key listener.
        setLoginEnabled(true);
        hideProgress();
        recoverButton.setEnabled(true);
        passwordField.setOnEditorActionListener(editorActionListener);

        if (error != null) {
            // A status of 1 shows the account-blocked message. A status of 401, or any other
            // non-null status, shows wrong credentials. Both fields get the same text. A null
            // error goes to RegistrationErrorFragment instead.
            if (401 == error.statusCode()) {
                showCredentialError(R.string.wrong_credentials);
            } else if (1 == error.statusCode()) {
                showCredentialError(R.string.account_blocked);
            } else {
                showCredentialError(R.string.wrong_credentials);
            }
        } else {
            RegistrationErrorFragment errorFragment = RegistrationErrorFragment.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.frame_container, errorFragment, RegistrationErrorFragment.TAG).addToBackStack(RegistrationErrorFragment.TAG).commit();
        }
    }

    @Override
    public void onNeedsChange() {
        // Same resend and confirm-screen navigation as the unconfirmed branch of onSuccess. This
        // path neither hides progress nor changes the stored auth status.
        Api.getApiService().resendCode().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, ConfirmEmailFragment.newInstance());
        transaction.addToBackStack(ConfirmEmailFragment.TAG);
        transaction.commit();
    }

    /**
     * Callers pass values already encrypted with CryptoUtil. synchronizeData is true only when a
     * guest picked Yes in the sync dialog. The login starts before the form is locked.
     */
    private void signIn(String email, String password, boolean synchronizeData) {
        AuthRepository.getInstance().login(email, password, synchronizeData);

        showProgress();
        setLoginEnabled(false);
        recoverButton.setEnabled(false);
        passwordField.setOnEditorActionListener(null);
    }

    /**
     * Shared by the login button and the Done key. Its analytics event is tracked before
     * validation, so invalid attempts are counted too.
     */
    private void submitLogin() {
        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("login", "tap_login", "login-main-tap_login-4"));
        final String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();
        // validateCredentials short-circuits, so the password is not checked, and gets no error,
        // while the email is invalid.
        boolean valid = validateCredentials(email, password);
        if (valid) {
            // Both dialog buttons call signIn and differ only in the sync flag. Closing the dialog
            // without choosing starts no login.
            if (UserPrefs.getInstance().getAuthStatus() == AuthStatus.GUEST) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(R.string.synchronize_local_data);
                alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signIn(CryptoUtil.encrypt(email), CryptoUtil.encrypt(password), false);
                    }
                });
                alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signIn(CryptoUtil.encrypt(email), CryptoUtil.encrypt(password), true);
                    }
                });

                final AlertDialog dialog = alertDialogBuilder.create();

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/gotham/GothaProBol.otf"), Typeface.BOLD);
                    }
                });
                dialog.show();
            } else {
                signIn(CryptoUtil.encrypt(email), CryptoUtil.encrypt(password), false);
            }
        }
    }

    /**
     * A lighter check than validateEmail and validatePassword. It shows no errors and needs only a
     * non-empty valid email and a password of at least 8 characters. For example, a valid email
     * with "1234567" gives false, and the same email with "12345678" gives true.
     */
    private boolean isFormValid(String email, String password) {
        boolean formIsValid = true;

        if ((email == null || email.isEmpty()) || !EmailValidator.isValid(email)) {
            formIsValid = false;
        }

        if (password == null || password.isEmpty() || password.length() < 8) {
            formIsValid = false;
        }

        return formIsValid;
    }

    private void setLoginEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
    }

    private boolean validateCredentials(String email, String password) {
        // Returns true only when both validators pass. Each failing validator has already shown
        // its error on its field.
        return validateEmail(email) && validatePassword(password);
    }

    /**
     * The empty case is tested first, so an empty or null email gets the empty message rather than
     * the incorrect-format one.
     */
    private boolean validateEmail(String email) {
        if (email == null || email.isEmpty()) {
            showFieldError(emailField, getString(R.string.error_email_empty));
        } else if (!EmailValidator.isValid(email)) {
            showFieldError(emailField, getString(R.string.error_email_incorrect));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Turns the strength result into a message. NO_LETTER_OR_DIGIT, INVALID_CHARACTER and the
     * value 6 give pass_field_invalid, and any other value of at least 1 gives few_symbols_pass.
     * Those specific values are tested before the general res >= 1 branch, so they keep their own
     * message. Any result below 1 moves on to the check against the email text.
     */
    private boolean validatePassword(String password) {
        // The eye icon is made fully opaque whenever validation runs, whatever the field length.
        passwordToggle.setAlpha(1.0f);
        int res = EmailValidator.checkPasswordStrength(password);
        if (res == EmailValidator.PASSWORD_NO_LETTER_OR_DIGIT) {
            showFieldError(passwordField, getString(R.string.pass_field_invalid));
        } else if (res == EmailValidator.PASSWORD_INVALID_CHARACTER) {
            showFieldError(passwordField, getString(R.string.pass_field_invalid));
        } else if (res == 6) {
            showFieldError(passwordField, getString(R.string.pass_field_invalid));
        } else if (res >= 1) {
            showFieldError(passwordField, getString(R.string.few_symbols_pass));
        } else if (password.equals(emailField.getText().toString())) {
            showFieldError(passwordField, getString(R.string.pass_equals_email));
        } else {
            return true;
        }
        return false;
    }

    private void showCredentialError(int messageResId) {
        // The password field is marked first and the email field second. Marking the email field
        // also shows emailErrorIcon.
        showFieldError(passwordField, getString(messageResId));
        showFieldError(emailField, getString(messageResId));
    }

    /**
     * Puts the message on the given field. Only the email field also has an error icon, so any
     * other field gets just the error text.
     */
    public void showFieldError(MaterialEditText v, String message) {
        v.setError(message);
        switch (v.getId()) {
            case R.id.login_email_edit_text:
                emailErrorIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
