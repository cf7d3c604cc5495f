/*
 * Drives a parent-consent step of registration. onCreateView binds the views and wires four
 * things: focus listeners that validate and log analytics, text watchers that recompute form
 * validity, input filters, and the Done action. Continue or Done leads to submitForm, which
 * enqueues parentConfirm. A successful reply stores the returned email, auth status and names in
 * UserPrefs and starts guest registration. That result comes back to onUserType, which opens
 * MainActivity, or to onError. A failed reply re-enables the form and shows an error, and
 * onDestroyView cancels pending work.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.api.APIError;
import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.api.ErrorUtils;
import com.dalvofen.periodcalendar.data.auth.AuthContract;
import com.dalvofen.periodcalendar.data.auth.AuthRepository;
import com.dalvofen.periodcalendar.model.AuthModel;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.model.ParentConfirmRequestModel;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.MainActivity;
import com.dalvofen.periodcalendar.util.CryptoUtil;
import com.dalvofen.periodcalendar.util.EditTextFilters;
import com.dalvofen.periodcalendar.util.EmailValidator;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Parent-approval form. It collects the user's first and last name, the user's email and a
 * parent's email, and sends them to parentConfirm. It is also the register callback of
 * AuthRepository, which is why onUserType and onError live here.
 */
public class ParentApprovalFragment extends BaseFragment implements View.OnClickListener,
        AuthContract.RegisterCallback, retrofit2.Callback<ParentConfirmRequestModel> {

    public static final String TAG = ParentApprovalFragment.class.getSimpleName();
    /**
     * View references are set in onCreateView and read by the listeners and the Retrofit
     * callbacks.
     */
    private MaterialEditText userNameField;
    private MaterialEditText lastNameField;
    private MaterialEditText userEmailField;
    private MaterialEditText parentEmailField;
    private Button continueButton;
    /**
     * Kept in a field so setContinueEnabled can attach and detach the same listener instance.
     */
    private TextView.OnEditorActionListener editorActionListener;
    private ImageView userEmailErrorIcon;
    private ImageView parentEmailErrorIcon;
    private ImageView nameErrorIcon;
    private ImageView lastNameErrorIcon;
    private ImageButton closeButton;

    /**
     * Requests are held in fields so that onDestroyView() can call cancel() on any that are still set.
     */
    private retrofit2.Call<ParentConfirmRequestModel> parentConfirmCall;
    private retrofit2.Call<AuthModel> authCall;

    public static ParentApprovalFragment newInstance() {
        return new ParentApprovalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // progressView is inherited and is set from this layout here.
        View root = inflater.inflate(R.layout.fragment_parent_approval, container, false);
        progressView = root.findViewById(R.id.progress_view);
        userNameField = root.findViewById(R.id.parent_approve_user_name_edit_text);
        lastNameField = root.findViewById(R.id.parent_approve_last_name_edit_text);
        userEmailField = root.findViewById(R.id.parent_approve_user_email_edit_text);
        parentEmailField = root.findViewById(R.id.parent_approve_parent_email_edit_text);
        continueButton = root.findViewById(R.id.parent_approve_continue_button);
        userEmailErrorIcon = root.findViewById(R.id.parent_approval_user_email_error_icon);
        parentEmailErrorIcon = root.findViewById(R.id.parent_approval_parents_email_error_icon);
        nameErrorIcon = root.findViewById(R.id.parent_approval_name_error_icon);
        lastNameErrorIcon = root.findViewById(R.id.parent_approval_lastname_error_icon);
        closeButton = root.findViewById(R.id.close_button);

        userNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // The last name that was logged. The event fires only when focus leaves with a
            // non-empty name that differs from it, so moving in and out of the field without
            // editing sends nothing.
            String lastEnteredName;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // validateFirstName runs before the analytics check and shows the empty-name error
                // as a side effect. Because of the short-circuit, an empty name logs no event.
                if (!hasFocus && validateFirstName(userNameField.getText().toString())) {
                    // v is userNameField itself, so this reads the same text that
                    // validateFirstName just checked.
                    String currentEnteredName = ((MaterialEditText) v).getText().toString();
                    // For example, typing "Ann", leaving, coming back and leaving again logs once.
                    // Changing the name to "Anna" and leaving logs again.
                    if (!currentEnteredName.isEmpty() && !currentEnteredName.equals(lastEnteredName)) {
                        AnalyticsEvent event = new AnalyticsEvent("registration",
                                "enter_field_name", "registration-confirmParentsEmail-enter_field_name-1");
                        AnalyticsManager.getInstance().trackEvent(event);
                        lastEnteredName = currentEnteredName;
                    }
                }
            }
        });

        lastNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Same rule as the first-name listener, with its own memory and event label.
            String lastEnteredName;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && validateLastName(lastNameField.getText().toString())) {
                    // v is lastNameField, so the text is the one validateLastName just accepted.
                    String currentEnteredName = ((MaterialEditText) v).getText().toString();
                    if (!currentEnteredName.isEmpty() && !currentEnteredName.equals(lastEnteredName)) {
                        AnalyticsEvent event = new AnalyticsEvent("registration",
                                "enter_field_last_name", "registration-confirmParentsEmail-enter_field_last_name-2");
                        AnalyticsManager.getInstance().trackEvent(event);
                        lastEnteredName = currentEnteredName;
                    }
                }
            }
        });

        // Each watcher re-checks all four fields on every keystroke, so Continue and the Done key
        // always reflect the whole form. Typing in a field also hides that field's error icon.
        userNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isValid = isFormValid(userNameField.getText().toString(), lastNameField.getText().toString(),
                        userEmailField.getText().toString(), parentEmailField.getText().toString());
                setContinueEnabled(isValid);
                // The icon is hidden on every change, even when the new text is still invalid. A
                // later failed validation shows it again through showFieldError.
                nameErrorIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lastNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isValid = isFormValid(userNameField.getText().toString(), lastNameField.getText().toString(),
                        userEmailField.getText().toString(), parentEmailField.getText().toString());
                setContinueEnabled(isValid);
                lastNameErrorIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        userEmailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isValid = isFormValid(userNameField.getText().toString(), lastNameField.getText().toString(),
                        userEmailField.getText().toString(), parentEmailField.getText().toString());
                setContinueEnabled(isValid);
                userEmailErrorIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        parentEmailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isValid = isFormValid(userNameField.getText().toString(), lastNameField.getText().toString(),
                        userEmailField.getText().toString(), parentEmailField.getText().toString());
                setContinueEnabled(isValid);
                parentEmailErrorIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The user email is only validated on focus loss. Unlike the other fields, it sends no
        // analytics event.
        userEmailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateEmail(userEmailField.getText().toString(), userEmailField);
                }
            }
        });

        parentEmailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // The parent email is validated first. The event is then logged whenever the text is
            // non-empty and changed, whether or not validation passed.
            String lastEnteredEmail;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateEmail(parentEmailField.getText().toString(), parentEmailField);
                    // v is parentEmailField, the field validateEmail just checked.
                    String currentEnteredEmail = ((MaterialEditText) v).getText().toString();
                    if (!currentEnteredEmail.isEmpty() && !currentEnteredEmail.equals(lastEnteredEmail)) {
                        AnalyticsEvent event = new AnalyticsEvent("registration",
                                "enter_field_parent_email", "registration-confirmParentsEmail-enter_field_parent_email-4");
                        AnalyticsManager.getInstance().trackEvent(event);
                        lastEnteredEmail = currentEnteredEmail;
                    }
                }
            }
        });

        EditTextFilters filters = new EditTextFilters();
        // One listener serves all four filters. Either email field gets the length alert, and any
        // other field gets the name-filter alert.
        EditTextFilters.InvalidInputListener listener = new EditTextFilters.InvalidInputListener() {
            @Override
            public void onInvalidInput(EditText correspondingView) {
                if (correspondingView.equals(userEmailField) || correspondingView.equals(parentEmailField)) {
                    // The cast holds because all four filtered fields are MaterialEditText.
                    showFieldError((MaterialEditText) correspondingView,
                            getString(R.string.email_length_exceed_alert));
                } else {
                    showFieldError((MaterialEditText) correspondingView,
                            getString(R.string.name_filter_alert));
                }
            }
        };
        filters.setListener(listener);
        // Names get the name filter and emails the length filter, which is the pairing the
        // listener's branch assumes.
        filters.applyNameFilter(userNameField);
        filters.applyNameFilter(lastNameField);
        filters.applyLengthFilter(userEmailField);
        filters.applyLengthFilter(parentEmailField);
        // Done submits only when the form is valid. Returning false leaves the key to the editor's
        // default handling. This listener is attached only while Continue is enabled.
        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The form is checked again here instead of relying only on whether the listener
                // is attached.
                if (actionId == EditorInfo.IME_ACTION_DONE && isFormValid(userNameField.getText().toString(),
                        lastNameField.getText().toString(), userEmailField.getText().toString(),
                        parentEmailField.getText().toString())) {
                    submitForm();
                }
                return false;
            }
        };

        // This fragment handles both clicks, and onClick tells them apart by view id.
        continueButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Registering here routes the result of registerAsGuest to onUserType or onError.
        AuthRepository.getInstance().setRegisterCallback(this);
        return root;
    }

    /**
     * Null or empty input shows the "empty" message, and a non-empty but invalid address shows the
     * "incorrect" one. It returns false in both cases and never clears an error that is already
     * shown.
     */
    private boolean validateEmail(String email, MaterialEditText field) {
        boolean isValid;
        if (email != null && !email.isEmpty()) {
            if (!EmailValidator.isValid(email)) {
                showFieldError(field,
                        getString(R.string.error_email_incorrect));
                isValid = false;
            } else {
                isValid = true;
            }
        } else {
            showFieldError(field,
                    getString(R.string.error_email_empty));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Only emptiness is checked, so a name made only of spaces passes.
     */
    private boolean validateLastName(String lastName) {
        boolean isValid = true;
        if (lastName == null || lastName.isEmpty()) {
            showFieldError(lastNameField,
                    getString(R.string.error_last_name_empty));
            isValid = false;
        }
        return isValid;
    }

    private boolean areDifferent(String userEmail, String parentEmail) {
        return !userEmail.equals(parentEmail);
    }

    /**
     * Like validateLastName, this checks only emptiness and marks userNameField with its error and
     * icon.
     */
    private boolean validateFirstName(String firstName) {
        boolean isValid = true;
        if (firstName == null || firstName.isEmpty()) {
            showFieldError(userNameField,
                    getString(R.string.error_first_name_empty));
            isValid = false;
        }
        return isValid;
    }

    /**
     * A pure check with no UI side effects, unlike the validate methods. Names only need to be
     * non-empty, while emails must also pass EmailValidator. Two identical emails still pass here;
     * submitForm rejects them.
     */
    private boolean isFormValid(String firstName, String lastName, String userEmail, String parentEmail) {
        // For example, "Ann", "Lee", a valid user email and an empty parent email give false, so
        // Continue stays disabled.
        boolean isValid = true;
        if (firstName == null || firstName.isEmpty()) {
            isValid = false;
        }
        if (lastName == null || lastName.isEmpty()) {
            isValid = false;
        }
        if (userEmail == null || userEmail.isEmpty() || !EmailValidator.isValid(userEmail)) {
            isValid = false;
        }

        if (parentEmail == null || parentEmail.isEmpty() || !EmailValidator.isValid(parentEmail)) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * The tap event is logged even when identical emails block the request. Both emails are
     * encrypted with CryptoUtil before sending, names go as typed, and the language is fixed to
     * "en".
     */
    private void submitForm() {
        AnalyticsEvent event = new AnalyticsEvent("registration",
                "tap_confirm", "registration-confirmParentsEmail-tap_confirm-5");
        AnalyticsManager.getInstance().trackEvent(event);
        // The emails are compared as typed, before encryption.
        if (areDifferent(userEmailField.getText().toString(), parentEmailField.getText().toString())) {
            parentConfirmCall = Api.getApiService()
                    .parentConfirm(CryptoUtil.encrypt(userEmailField.getText().toString()),
                            userNameField.getText().toString(), lastNameField.getText().toString(),
                            CryptoUtil.encrypt(parentEmailField.getText().toString()), "en");
            // On Android, Retrofit runs the callbacks on the main thread, so onResponse and
            // onFailure touch views directly.
            parentConfirmCall.enqueue(this);
            // Continue stays disabled and progress stays visible until a reply arrives. Only the
            // failure paths re-enable the form.
            setContinueEnabled(false);
            showProgress();
        } else {
            // Identical emails leave Continue enabled and only mark the parent field.
            showFieldError(parentEmailField, getString(
                    R.string.emails_same));
        }
    }

    /**
     * The button and the Done action are toggled together, so the keyboard cannot submit while the
     * button is disabled.
     */
    private void setContinueEnabled(boolean isEnabled) {
        continueButton.setEnabled(isEnabled);
        parentEmailField.setOnEditorActionListener(isEnabled ? editorActionListener : null);
    }

    @Override
    public void onError(APIError error) {
        // Continue is not re-enabled here, unlike in onResponse's error branch.
        hideProgress();
        Snackbar.make(getView(), error.message(), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Guest registration has finished. PARENT_CONFIRMED is promoted to REGISTERED, while
     * NEED_PARENT_CONFIRM is kept as it is. MainActivity then starts and finish() is called on
     * getActivity().
     */
    @Override
    public void onUserType(AuthContract.UserType type) {
        hideProgress();
        UserPrefs prefs = UserPrefs.getInstance();
        // The type argument is not read. The decision uses the status that onResponse stored. For
        // example, an isConfirmed of 1 stores PARENT_CONFIRMED there, and that becomes REGISTERED
        // here.
        if (prefs.getAuthStatus() == AuthStatus.PARENT_CONFIRMED) {
            prefs.setAuthStatus(AuthStatus.REGISTERED);
        }
        startActivity(new Intent(getActivity(), MainActivity.class));
        // Finishing the host activity means back from MainActivity does not return to this form.
        getActivity().finish();
    }

    /**
     * Every field gets the error text. Only the four fields listed below also show their icon.
     */
    public void showFieldError(MaterialEditText textInputEditText, String error) {
        textInputEditText.setError(error);
        switch (textInputEditText.getId()) {
            case R.id.parent_approve_user_name_edit_text:
                nameErrorIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.parent_approve_user_email_edit_text:
                userEmailErrorIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.parent_approve_last_name_edit_text:
                lastNameErrorIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.parent_approve_parent_email_edit_text:
                parentEmailErrorIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * When response.isSuccessful() is true, the encrypted email returned in the model is stored. isConfirmed
     * equal to 1 gives PARENT_CONFIRMED, and any other value gives NEED_PARENT_CONFIRM. The names
     * are taken from the fields, and progress stays visible until onUserType or onError.
     */
    @Override
    public void onResponse(retrofit2.Call<ParentConfirmRequestModel> call,
                  retrofit2.Response<ParentConfirmRequestModel> response) {
        if (response.isSuccessful()) {
            ParentConfirmRequestModel model = response.body();
            UserPrefs prefs = UserPrefs.getInstance();
            // The stored email is the one the server returns, not the text typed into the field.
            prefs.setEncryptedEmail(model.getUserEmail());
            if (model.getIsConfirmed() == ParentConfirmRequestModel.CONFIRMED) {
                prefs.setAuthStatus(AuthStatus.PARENT_CONFIRMED);
            } else {
                prefs.setAuthStatus(AuthStatus.NEED_PARENT_CONFIRM);
            }
            prefs.setFirstName(userNameField.getText().toString());
            prefs.setLastName(lastNameField.getText().toString());
            // This runs for both statuses, so guest registration starts even when the parent has
            // not confirmed yet.
            onParentConfirmed();
        } else {
            hideProgress();
            setContinueEnabled(true);
            // parseError reads the error body through Api's converter.
            APIError error = ErrorUtils.parseError(response);
            String errorMessage = error.message();
            // The server message "email_registered" becomes the localized exists text on the user
            // email field. Any other message is shown unchanged in a Snackbar.
            if (errorMessage.equals("email_registered")) {
                showFieldError(userEmailField, getString(
                        R.string.exists));
            } else {
                Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * When no response arrives, the form is re-enabled and RegistrationErrorFragment is placed in
     * frame_container under its TAG.
     */
    @Override
    public void onFailure(retrofit2.Call<ParentConfirmRequestModel> call, Throwable t) {
        // A call cancelled in onDestroyView also ends here; the screen is gone by then
        if (call.isCanceled()) {
            return;
        }
        hideProgress();
        // Re-enabling lets the user submit again after returning from the error screen.
        setContinueEnabled(true);
        RegistrationErrorFragment fragment = RegistrationErrorFragment.newInstance();
        // addToBackStack lets back return from the error screen to this form.
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment, RegistrationErrorFragment.TAG)
                .addToBackStack(RegistrationErrorFragment.TAG)
                .commit();
    }

    @Override
    void trackScreen() {
        // Supplies the screen name to the base class's tracking.
        super.trackScreen("ParentApprovalScreen");
    }

    public void onParentConfirmed() {
        // The result of this registration reaches onUserType or onError, which were registered in
        // onCreateView.
        AuthRepository.getInstance().registerAsGuest();
    }

    /**
     * Every request held here, plus the repository's registration, is wound down together at this
     * point.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (parentConfirmCall != null) {
            parentConfirmCall.cancel();
        }
        if (authCall != null) {
            authCall.cancel();
        }
        // Also cancels the repository-side registration that onParentConfirmed started.
        AuthRepository.getInstance().cancelRegistration();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_approve_continue_button:
                // The button is enabled only while isFormValid holds, so no further check is made
                // here.
                submitForm();
                break;
            case R.id.close_button:
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on this
                // FragmentManager's back stack, not only this fragment.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
        }
    }
}
