/*
 * Runs a sign-up form of first name, last name, email, password and an opt-in checkbox, and
 * receives the outcome through the AuthContract.RegisterCallback methods. Text watchers re-run a
 * quick check on every keystroke to switch the register button on or off. Focus-loss listeners and
 * the submit path run stricter checks that put error text on the fields. A submit encrypts email
 * and password with CryptoUtil, hands them to the AuthRepository singleton, and locks the form
 * until onError or onUserType answers. The UserPrefs auth status is read throughout: it decides
 * prefilling, the register button label, the skip action and where the user goes next.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.periodcalendar.AppConfig;
import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.api.APIError;
import com.dalvofen.periodcalendar.data.auth.AuthContract;
import com.dalvofen.periodcalendar.data.auth.AuthRepository;
import com.dalvofen.periodcalendar.data.config.agreement.AgreementRepository;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.MainActivity;
import com.dalvofen.periodcalendar.util.CryptoUtil;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.dalvofen.periodcalendar.util.EditTextFilters;
import com.dalvofen.periodcalendar.util.EmailValidator;
import com.dalvofen.periodcalendar.util.HtmlLinks;
import com.dalvofen.periodcalendar.util.LocaleUtils;
import com.dalvofen.periodcalendar.util.PasswordToggle;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.widget.CheckBox;

/**
 * Serves as the click handler for the skip, close, back, register and password eye buttons, and as
 * the receiver of the repository's registration results.
 */
public class RegistrationFragment extends BaseFragment implements View.OnClickListener, AuthContract.RegisterCallback {

    public static final String TAG = RegistrationFragment.class.getSimpleName();

    /**
     * Bound in onCreateView; every method below that touches these views assumes that call has
     * already run.
     */
    private MaterialEditText firstNameEdit, lastNameEdit, emailEdit, passwordEdit;
    /**
     * Error icons exist only for the two names and the email, so the password field shows error
     * text alone.
     */
    private ImageView passwordEyeButton, emailErrorIcon, nameErrorIcon, lastNameErrorIcon;
    private Button registerButton;
    private CheckBox optInCheckBox;
    private TextView termsText;
    /**
     * Replaced in onCreateView by the agreement text for the current language, which is then
     * rendered with links into termsText.
     */
    private String termsContent = "";
    private ImageButton closeButton, backButton;
    /**
     * Kept as a field so registerUser and skipRegistration can detach it from the password field
     * and onError can attach the same instance again.
     */
    private TextView.OnEditorActionListener editorActionListener;

    public static RegistrationFragment newInstance() {
        return new RegistrationFragment();
    }

    private void setSubmitEnabled(boolean enabled) {
        registerButton.setEnabled(enabled);
    }

    /**
     * Quick check run on each keystroke and checkbox change to gate the register button; it sets
     * no error text. Every field must be non-empty, the email must pass EmailValidator, the
     * password must have at least 8 characters and the opt-in box must be ticked. For example, a
     * 7-character password such as abc1234 fails even when everything else is filled in, so the
     * button stays disabled.
     */
    private boolean isFormValid(String firstName, String lastName, String email, String password) {

        boolean isValid = true;

        if (firstName == null || firstName.isEmpty()) isValid = false;
        if (lastName == null || lastName.isEmpty()) isValid = false;
        if (email == null || email.isEmpty() || !EmailValidator.isValid(email)) isValid = false;
        if (password == null || password.isEmpty() || password.length() < 8) isValid = false;
        // The checkbox is read from the view rather than passed in, so the result also depends on
        // its state at call time.
        isValid = isValid & optInCheckBox.isChecked();

        return isValid;
    }

    /**
     * Stricter check run at submit time that writes error text through setError directly, so it
     * shows no error icons. It returns true only when the email is present and well-formed, no
     * non-empty name is rejected by EmailValidator.isValidName, and validatePassword passes.
     */
    private boolean validateForm(String firstName, String lastName, String email, String password, int optInChecked) {

        boolean isValid = false;
        boolean namesValid = true;

        if (firstName == null || firstName.isEmpty()) {
            firstNameEdit.setError(getString(R.string.error_first_name_empty));
        } else if (!EmailValidator.isValidName(firstName)) {
            firstNameEdit.setError(getString(R.string.error_name_incorrect));
            namesValid = false;
        }

        if (lastName == null || lastName.isEmpty()) {
            lastNameEdit.setError(getString(R.string.error_last_name_empty));
        } else if (!EmailValidator.isValidName(lastName)) {
            lastNameEdit.setError(getString(R.string.error_name_incorrect));
            namesValid = false;
        }

        if (email == null || email.isEmpty()) {
            emailEdit.setError(getString(R.string.error_email_empty));
        } else if (!EmailValidator.isValid(email)) {
            emailEdit.setError(getString(R.string.error_email_incorrect));
        } else {
            // isValid can become true only on this branch, so an empty or malformed email fails
            // the form whatever the names hold; here it takes on the outcome of the name checks.
            isValid = namesValid;
        }

        // The non-short-circuit AND runs validatePassword even when earlier checks failed, so the
        // password's error text appears alongside the others.
        isValid = isValid & validatePassword(password);

        return isValid;
    }

    /**
     * Shared submit path for the register button and the keyboard Done action. Only if
     * validateForm passes are email and password encrypted with CryptoUtil; the names are sent as
     * typed.
     */
    private void submitRegistration() {

        final String firstName = firstNameEdit.getText().toString();
        final String lastName = lastNameEdit.getText().toString();
        final String email = emailEdit.getText().toString();
        final String password = passwordEdit.getText().toString();

        if (validateForm(firstName, lastName, email, password, optInCheckBox.isChecked() ? 1 : 0)) {
            registerUser(firstName, lastName, CryptoUtil.encrypt(email), CryptoUtil.encrypt(password));
        }
    }


    /**
     * Expects email and password already encrypted by submitRegistration.
     */
    private void registerUser(String firstName, String lastName, String email, String password) {

        // A PARENT_CONFIRMED user gets the tutorial marked as shown before the request goes out.
        if (UserPrefs.getInstance().getAuthStatus() == AuthStatus.PARENT_CONFIRMED) {
            UserPrefs.getInstance().setTutorialShown(true);
        }

        AuthRepository.getInstance().registerUser(firstName, lastName, email, password);
        // Disabling the button and dropping the Done listener keeps a second request from being
        // sent while this one is pending. onError and onUserType turn the button back on;
        // onError also restores the Done listener.
        setSubmitEnabled(false);
        passwordEdit.setOnEditorActionListener(null);
        showProgress();
    }

    /**
     * Focus-loss check for the email. Unlike validateForm, it goes through showFieldError, so the
     * email error icon appears too. Empty text gets the empty message; text that EmailValidator
     * rejects gets the incorrect message.
     */
    private boolean validateEmail(String text) {
        if (text == null || text.isEmpty()) {
            showFieldError(emailEdit, getString(R.string.error_email_empty));
            return false;
        } else if (!EmailValidator.isValid(text)) {
            showFieldError(emailEdit, getString(R.string.error_email_incorrect));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks only for empty text on focus loss; the format check through
     * EmailValidator.isValidName runs in validateForm at submit.
     */
    private boolean validateFirstName(String text) {
        if (text == null || text.isEmpty()) {
            showFieldError(firstNameEdit, getString(R.string.error_first_name_empty));
            return false;
        } else {
            return true;
        }
    }

    private boolean validateLastName(String text) {
        if (text == null || text.isEmpty()) {
            showFieldError(lastNameEdit, getString(R.string.error_last_name_empty));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one message is shown. The
     * strength codes from EmailValidator come first, then equality with the first name, the last
     * name, the email or the stored birthday. The name and email comparisons read the live field
     * text.
     */
    private boolean validatePassword(String text) {

        // A non-zero result code means the password was rejected
        int result = EmailValidator.checkPasswordStrength(text);
        if (result == EmailValidator.PASSWORD_NO_LETTER_OR_DIGIT) {
            showFieldError(passwordEdit, getString(R.string.pass_field_invalid));
            return false;
        } else if (result == EmailValidator.PASSWORD_INVALID_CHARACTER) {
            showFieldError(passwordEdit, getString(R.string.pass_field_invalid));
            return false;
        } else if (result == 6) {
            showFieldError(passwordEdit, getString(R.string.pass_field_invalid));
            return false;
        } else if (result >= 1) {
            showFieldError(passwordEdit, getString(R.string.few_symbols_pass));
            return false;
        } else if (text.equalsIgnoreCase(firstNameEdit.getText().toString())) {
            showFieldError(passwordEdit, getString(R.string.pass_equals_name));
            return false;
        } else if (text.equalsIgnoreCase(lastNameEdit.getText().toString())) {
            showFieldError(passwordEdit, getString(R.string.pass_equals_lastname));
            return false;
        } else if (EmailValidator.isPasswordEqualToEmail(text, emailEdit.getText().toString())) {
            showFieldError(passwordEdit, getString(R.string.pass_equals_email));
            return false;
        } else if (EmailValidator.isPasswordEqualToBirthday(text, UserPrefs.getInstance().getBirthday())) {
            showFieldError(passwordEdit, getString(R.string.pass_equals_birthday));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Binds every view and attaches all listeners. It prefills the form for users who already have
     * account data and registers this fragment as the repository's register callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_registration, container, false);

        // progressView is inherited from BaseFragment and is assigned here.
        progressView = rootView.findViewById(R.id.progress_view);
        firstNameEdit = (MaterialEditText) rootView.findViewById(R.id.registration_first_name_edit_text);
        lastNameEdit = (MaterialEditText) rootView.findViewById(R.id.registration_last_name_edit_text);
        emailEdit = (MaterialEditText) rootView.findViewById(R.id.registration_email_edit_text);
        passwordEdit = (MaterialEditText) rootView.findViewById(R.id.registration_password_edit_text);
        passwordEyeButton = (ImageView) rootView.findViewById(R.id.registration_pwd_eye_button);
        emailErrorIcon = (ImageView) rootView.findViewById(R.id.registration_email_error_icon);
        nameErrorIcon = (ImageView) rootView.findViewById(R.id.registration_name_error_icon);
        lastNameErrorIcon = (ImageView) rootView.findViewById(R.id.registration_lastname_error_icon);
        registerButton = (Button) rootView.findViewById(R.id.registration_register_button);
        // The skip button is kept local; its label, visibility and click handler are all set
        // within this method.
        Button skipButton = (Button) rootView.findViewById(R.id.registration_skip_button);
        optInCheckBox = (CheckBox) rootView.findViewById(R.id.opt_in_checkbox);
        termsText = (TextView) rootView.findViewById(R.id.terms_of_use_text);
        closeButton = (ImageButton) rootView.findViewById(R.id.close_button);
        backButton = (ImageButton) rootView.findViewById(R.id.back_button);

        // Loads the agreement for the current app language; the text is rendered into termsText
        // near the end of this method.
        termsContent = AgreementRepository.getInstance().getAgreement(LocaleUtils.getLanguage()).getContent();

        // Each of the four text watchers re-evaluates the whole form on every change, so editing
        // any field can enable or disable the register button.
        firstNameEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                boolean formIsValid = isFormValid(firstNameEdit.getText().toString(), lastNameEdit.getText().toString(), emailEdit.getText().toString(), passwordEdit.getText().toString());
                setSubmitEnabled(formIsValid);

                // Typing hides the first-name error icon that showFieldError may have shown.
                nameErrorIcon.setVisibility(View.INVISIBLE);
                // The eye icon is dimmed to half opacity while the password is empty and fully
                // opaque otherwise.
                passwordEyeButton.setAlpha(passwordEdit.getText().toString().length() > 0 ? 1.0f : 0.5f);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        lastNameEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                boolean formIsValid = isFormValid(firstNameEdit.getText().toString(), lastNameEdit.getText().toString(), emailEdit.getText().toString(), passwordEdit.getText().toString());
                setSubmitEnabled(formIsValid);

                lastNameErrorIcon.setVisibility(View.INVISIBLE);
                passwordEyeButton.setAlpha(passwordEdit.getText().toString().length() > 0 ? 1.0f : 0.5f);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The email comes from the watcher's own CharSequence; the other fields are read
                // from their views.
                boolean formIsValid = isFormValid(firstNameEdit.getText().toString(), lastNameEdit.getText().toString(), s.toString(), passwordEdit.getText().toString());
                final UserPrefs userPrefs = UserPrefs.getInstance();
                emailErrorIcon.setVisibility(View.INVISIBLE);
                // While an email confirmation is pending, retyping the address stored as the
                // temporary email relabels the button to next, matching onClick, which then opens
                // ConfirmEmailFragment instead of registering again. An empty field leaves the
                // label unchanged.
                if (userPrefs.getAuthStatus() == AuthStatus.NEED_EMAIL_CONFIRM && s != null && !s.toString().isEmpty()) {
                    if (userPrefs.getEmailTemp().equals(s.toString())) {
                        registerButton.setText(R.string.next);
                    } else {
                        registerButton.setText(R.string.register);
                    }
                }
                setSubmitEnabled(formIsValid);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                boolean formIsValid = isFormValid(firstNameEdit.getText().toString(), lastNameEdit.getText().toString(), emailEdit.getText().toString(), passwordEdit.getText().toString());
                setSubmitEnabled(formIsValid);

                // Re-applies the drawable named by the eye button's tag, keeping the icon in step
                // with the state that onClick last set.
                if (passwordEyeButton.getTag().equals("R.drawable.visibility_ic_w")) {
                    passwordEyeButton.setImageResource(R.drawable.visibility_ic_w);
                } else {
                    passwordEyeButton.setImageResource(R.drawable.ic_visibility_off_white);
                }

                passwordEyeButton.setAlpha(passwordEdit.getText().toString().length() > 0 ? 1.0f : 0.5f);

                // The helper hint shows until the password reaches the same 8-character minimum
                // that isFormValid uses: 7 characters shows it, 8 replaces it with empty text.
                passwordEdit.setHelperText(s.toString().length() >= 8 ? "" : getString(R.string.login_password_helper));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        // Ticking or unticking the box logs an analytics event and re-gates the button, since
        // isFormValid requires the box to be checked.
        optInCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPendingSync picks the analytics label: main when true, registrationGuest when
                // false. The name field events use the same split.
                if (AuthRepository.getInstance().isPendingSync()) {
                    AnalyticsEvent event = new AnalyticsEvent("registration", "tap_agree",
                            "registration-main-tap_agree-5");
                    AnalyticsManager.getInstance().trackEvent(event);
                } else {
                    AnalyticsEvent event = new AnalyticsEvent("registration", "tap_agree",
                            "registration-registrationGuest-tap_agree-5");
                    AnalyticsManager.getInstance().trackEvent(event);
                }
                boolean formIsValid = isFormValid(firstNameEdit.getText().toString(), lastNameEdit.getText().toString(), emailEdit.getText().toString(), passwordEdit.getText().toString());
                setSubmitEnabled(formIsValid);
            }
        });

        final UserPrefs prefs = UserPrefs.getInstance();
        final AuthStatus authStatus = prefs.getAuthStatus();

        // Age in whole years since the stored birthday, used only for the prefill rule below.
        final int userAge = DateUtil.yearsSince(prefs.getBirthday());

        // Prefill applies to PARENT_CONFIRMED users and to REGISTERED users whose age is at least
        // the minimum consent age and below the maximum. With a minimum of 13 and a maximum of 16,
        // say, ages 13 to 15 qualify and 16 does not. Name and email are locked, and for
        // REGISTERED users the password is locked too.
        if ((authStatus == AuthStatus.PARENT_CONFIRMED) || ((authStatus == AuthStatus.REGISTERED) && (userAge < AppConfig.getInstance().getMaxConsentAge())
                && (userAge >= AppConfig.getInstance().getMinConsentAge()))) {

            // These setText calls fire the email and name watchers attached above, which re-check
            // the form.
            emailEdit.setText(prefs.getDecryptedEmail());
            emailEdit.setEnabled(false);

            firstNameEdit.setText(prefs.getFirstName());
            lastNameEdit.setText(prefs.getLastName());

            firstNameEdit.setEnabled(false);
            lastNameEdit.setEnabled(false);
            if (authStatus == AuthStatus.REGISTERED) {
                passwordEdit.setEnabled(false);
            }

            // Here the skip button offers guest mode; onClick finishes the activity for
            // PARENT_CONFIRMED users instead of registering a guest.
            skipButton.setText(R.string.guest_mode);
        }

        // The tag string records which drawable the eye icon shows. The password watcher and
        // onClick both read it, so it must be set before the password text can change.
        passwordEyeButton.setTag("R.drawable.visibility_ic_w");
        passwordEyeButton.setOnClickListener(this);

        // On the keyboard Done action the password error is shown first. The submit path then runs
        // only if the quick form check passes, and submitRegistration runs validateForm on top of
        // that.
        editorActionListener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validatePassword(passwordEdit.getText().toString());
                    boolean formIsValid = isFormValid(firstNameEdit.getText().toString(), lastNameEdit.getText().toString(), emailEdit.getText().toString(), passwordEdit.getText().toString());
                    if (formIsValid) {
                        submitRegistration();
                    }
                }

                // Returning false leaves the event unconsumed, so the keyboard's default Done
                // handling still runs.
                return false;
            }
        };
        passwordEdit.setOnEditorActionListener(editorActionListener);

        registerButton.setOnClickListener(this);

        // Leaving the password field shows its error, if any, and updates the eye icon's opacity;
        // gaining focus does nothing.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String passwordText = passwordEdit.getText().toString();
                    validatePassword(passwordText);
                    passwordEyeButton.setAlpha(passwordText.length() > 0 ? 1.0f : 0.5f);
                }
            }
        });

        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validateEmail(emailEdit.getText().toString());
                }
            }
        });

        // One filter helper serves all three fields. Its listener picks the message by which field
        // rejected the input: the email gets the length message and either name gets the
        // name-filter message.
        EditTextFilters editTextFilters = new EditTextFilters();
        editTextFilters.setListener(new EditTextFilters.InvalidInputListener() {
            @Override
            public void onInvalidInput(EditText editText) {
                // The cast holds because the filters are applied only to the three
                // MaterialEditText fields below.
                if (editText.equals(emailEdit)) {
                    showFieldError((MaterialEditText) editText, getString(R.string.email_length_exceed_alert));
                } else {
                    showFieldError((MaterialEditText) editText, getString(R.string.name_filter_alert));
                }
            }
        });

        editTextFilters.applyNameFilter(firstNameEdit);
        editTextFilters.applyNameFilter(lastNameEdit);
        editTextFilters.applyLengthFilter(emailEdit);

        firstNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Last text that was logged. It starts null, so the first non-empty value always logs.
            // Example: leaving with Anna logs once, refocusing and leaving still with Anna logs
            // nothing, and changing to Ann and leaving logs again.
            String previousText;

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {

                    validateFirstName(firstNameEdit.getText().toString());

                    String currentText = ((MaterialEditText) view).getText().toString();
                    if (!currentText.isEmpty() && !currentText.equals(previousText)) {
                        if (AuthRepository.getInstance().isPendingSync()) {
                            AnalyticsEvent event = new AnalyticsEvent("registration", "enter_field_name",
                                    "registration-main-enter_field_name-1");
                            AnalyticsManager.getInstance().trackEvent(event);
                        } else {
                            AnalyticsEvent event = new AnalyticsEvent("registration", "enter_field_name",
                                    "registration-registrationGuest-enter_field_name-1");
                            AnalyticsManager.getInstance().trackEvent(event);
                        }
                        previousText = currentText;
                    }
                }
            }
        });

        lastNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Same deduplication as the first-name listener, held per listener instance.
            String previousText;

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {

                    validateLastName(lastNameEdit.getText().toString());

                    String currentText = ((MaterialEditText) view).getText().toString();
                    if (!currentText.isEmpty() && !currentText.equals(previousText)) {
                        if (AuthRepository.getInstance().isPendingSync()) {
                            AnalyticsEvent event = new AnalyticsEvent("registration", "enter_field_last_name",
                                    "registration-main-enter_field_last_name-2");
                            AnalyticsManager.getInstance().trackEvent(event);
                        } else {
                            AnalyticsEvent event = new AnalyticsEvent("registration", "enter_field_last_name",
                                    "registration-registrationGuest-enter_field_last_name-2");
                            AnalyticsManager.getInstance().trackEvent(event);
                        }
                        previousText = currentText;
                    }
                }
            }
        });

        // With a pending sync there is no skip option: the skip button is removed and the register
        // button stretched to full width. Otherwise the skip button is shown and routed to
        // onClick.
        if (AuthRepository.getInstance().isPendingSync()) {
            skipButton.setVisibility(View.GONE);
            ViewGroup.LayoutParams registerButtonParams = registerButton.getLayoutParams();
            registerButtonParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            registerButton.setLayoutParams(registerButtonParams);
        } else {
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(this);
        }
        HtmlLinks.setHtmlWithLinks(getActivity(),termsText,termsContent);
        // From here on the repository reports results to onError and onUserType; onDestroyView
        // cancels the registration.
        AuthRepository.getInstance().setRegisterCallback(this);
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * Undoes the lock set by registerUser or skipRegistration: it hides progress, re-enables the
     * button and reattaches the Done listener. A null error opens RegistrationErrorFragment on the
     * back stack; otherwise the message text decides what is shown.
     */
    @Override
    public void onError(APIError error) {
        hideProgress();
        setSubmitEnabled(true);
        passwordEdit.setOnEditorActionListener(editorActionListener);

        if (error == null) {
            RegistrationErrorFragment fragment = RegistrationErrorFragment.newInstance();
            getFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragment, RegistrationErrorFragment.TAG)
                    .addToBackStack(RegistrationErrorFragment.TAG)
                    .commit();
        } else {
            String errorMessage = error.message();
            // The exact message incorrect maps to a localized email error on the field; any other
            // message is shown as-is in a long Snackbar.
            if (errorMessage.equals("incorrect")) {
                final String formErrorText = getString(R.string.error_email_incorrect_and_used);
                showFieldError(emailEdit, formErrorText);
            } else {
                Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Success path. A REGISTERED_USER result sets NEED_EMAIL_CONFIRM, pushes ConfirmEmailFragment
     * onto the back stack and then shows EmailSentFragment over it. Any other type makes the user
     * a guest, clears the stored email, starts MainActivity and finishes this activity.
     */
    @Override
    public void onUserType(AuthContract.UserType userType) {
        hideProgress();
        setSubmitEnabled(true);
        final UserPrefs prefs = UserPrefs.getInstance();
        if (prefs.getAuthStatus() == AuthStatus.PARENT_CONFIRMED) {
            prefs.setAuthStatus(AuthStatus.REGISTERED);
        }
        if (userType.equals(AuthContract.UserType.REGISTERED_USER)) {
            // Set status to NEED_EMAIL_CONFIRM
            prefs.setAuthStatus(AuthStatus.NEED_EMAIL_CONFIRM);
            FragmentManager fragmentManager = getFragmentManager();
            android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frame_container, ConfirmEmailFragment.newInstance());
            transaction.addToBackStack(ConfirmEmailFragment.TAG);
            transaction.commit();
            // A fresh transaction is needed because the previous one is already committed, and a
            // transaction can be committed only once.
            transaction = fragmentManager.beginTransaction();
            EmailSentFragment.newInstance().show(transaction, EmailSentFragment.simpleName);

        } else {
            // Set status to GUEST and open the main screen
            prefs.setAuthStatus(AuthStatus.GUEST);
            prefs.setEncryptedEmail("");
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        }
    }


    /**
     * Set error state for invalid entered field
     *
     * @param field - invalid field
     * @param error - error message
     */
    public void showFieldError(MaterialEditText field, String error) {
        field.setError(error);
        // Only the two names and the email have icons; for the password just the error text is
        // set.
        switch (field.getId()) {
            case R.id.registration_first_name_edit_text:
                nameErrorIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.registration_last_name_edit_text:
                lastNameErrorIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.registration_email_edit_text:
                emailErrorIcon.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Starts guest registration and locks the form the same way registerUser does; onError is what
     * unlocks it on failure.
     */
    public void skipRegistration() {

        AuthRepository.getInstance().registerAsGuest();
        setSubmitEnabled(false);
        passwordEdit.setOnEditorActionListener(null);
        showProgress();
    }

    @Override
    void trackScreen() {
        // Reports this screen to BaseFragment under the fixed name RegistrationScreen.
        super.trackScreen("RegistrationScreen");
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // The callbacks in this fragment touch its views and fragment manager, so registration is
        // cancelled through the repository once the view is gone.
        AuthRepository.getInstance().cancelRegistration();
    }

    @Override
    public void onClick(View v) {

        // Single dispatcher keyed on view id for skip, close, back, the password eye icon and
        // register.
        switch (v.getId()) {
            case R.id.registration_skip_button:
                AnalyticsEvent event = new AnalyticsEvent("registration", "tap_skip",
                        "registration-registrationGuest-tap_skip-6");
                AnalyticsManager.getInstance().trackEvent(event);
                // A PARENT_CONFIRMED user sees this button as guest mode and simply leaves the
                // activity; anyone else is registered as a guest.
                if(UserPrefs.getInstance().getAuthStatus() == AuthStatus.PARENT_CONFIRMED) {
                    getActivity().finish();
                }else {
                    skipRegistration();
                }
                break;
            case R.id.close_button:
                final FragmentManager fragmentManager = getFragmentManager();
                // With nothing on the back stack the activity is closed; otherwise every entry is
                // popped, returning to the state before any fragment was added.
                int count = fragmentManager.getBackStackEntryCount();
                if (count == 0) {
                    getActivity().finish();
                } else {
                    // 1: pop the back stack inclusively
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                break;
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
            case R.id.registration_pwd_eye_button:
                // PasswordToggle flips the field's masking; the drawable and tag are flipped here
                // to match, and the password watcher reads the same tag.
                PasswordToggle.togglePasswordVisibility(passwordEdit);

                if (passwordEyeButton.getTag().equals("R.drawable.visibility_ic_w")) {
                    passwordEyeButton.setImageResource(R.drawable.ic_visibility_off_white);
                    passwordEyeButton.setTag("R.drawable.ic_visibility_off_white");
                } else {
                    passwordEyeButton.setImageResource(R.drawable.visibility_ic_w);
                    passwordEyeButton.setTag("R.drawable.visibility_ic_w");
                }
                break;
            case R.id.registration_register_button:
                final UserPrefs prefs = UserPrefs.getInstance();


                // This tap_register event always uses the main label, unlike the other events
                // here, which switch on isPendingSync.
                AnalyticsEvent eventTapRegister = new AnalyticsEvent("registration", "tap_register",
                        "registration-main-tap_register-6");
                AnalyticsManager.getInstance().trackEvent(eventTapRegister);

                // Mirrors the email watcher: with a confirmation pending and the field holding the
                // stored temporary email, the button reads next and this opens
                // ConfirmEmailFragment without a new request. A different email, or an empty one,
                // goes through submitRegistration.
                if (prefs.getAuthStatus() == AuthStatus.NEED_EMAIL_CONFIRM && !emailEdit.getText().toString().isEmpty()) {
                    if (prefs.getEmailTemp().equals(emailEdit.getText().toString()) && prefs.getAuthStatus() != AuthStatus.PARENT_CONFIRMED) {
                        android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame_container, ConfirmEmailFragment.newInstance());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else {
                        submitRegistration();
                    }
                } else {
                    submitRegistration();
                }
                break;
        }
    }
}
