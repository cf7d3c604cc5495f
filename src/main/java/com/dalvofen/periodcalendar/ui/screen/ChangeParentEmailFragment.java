/*
 * Collects a parent's e-mail for the current user and asks the server to send a parental
 * confirmation. The submit button follows isValidEmail on each keystroke, while the length filter
 * and a tap on the background report problems through showError. onClick routes the close and
 * submit buttons. Submitting is refused when the typed address equals the user's own. Otherwise
 * the user's encrypted e-mail, first and last name, the encrypted parent address and a language
 * code go out as one asynchronous call. Success finishes the host activity, an error answer shows
 * a snackbar, and a transport failure opens an error screen.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalvofen.periodcalendar.api.APIError;
import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.api.ErrorUtils;
import com.dalvofen.periodcalendar.model.ParentConfirmRequestModel;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.util.CryptoUtil;
import com.dalvofen.periodcalendar.util.EditTextFilters;
import com.dalvofen.periodcalendar.util.EmailValidator;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeParentEmailFragment extends BaseFragment implements View.OnClickListener, Callback<ParentConfirmRequestModel> {

    /**
     * Package-private, unlike the other views, so classes in this package can reach them.
     */
    MaterialEditText emailField;
    Button submitButton;
    private ImageView errorIcon;
    private ImageButton closeButton;
    public final static String TAG = ChangeParentEmailFragment.class.getSimpleName();

    public static ChangeParentEmailFragment newInstance() {
        return new ChangeParentEmailFragment();
    }

    /**
     * Every change to the button's state in this screen goes through here.
     */
    private void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    private boolean isDifferent(String email, String parentEmail){
        return !email.equals(parentEmail);
    }

    /**
     * The user's own decrypted address is compared with the typed one before any network work, so
     * equal strings only set a field error. The button is turned off before enqueue so a second
     * tap cannot send a second request.
     */
    private void submitParentEmail() {
        UserPrefs userPrefs = UserPrefs.getInstance();
        if (isDifferent(userPrefs.getDecryptedEmail(), emailField.getText().toString())){
            Call<ParentConfirmRequestModel> parentConfirmCall = Api.getApiService()
                    .parentConfirm(CryptoUtil.encrypt(userPrefs.getDecryptedEmail()),
                            userPrefs.getFirstName(),
                            userPrefs.getLastName(),
                            CryptoUtil.encrypt(emailField.getText().toString()),
                            "en");
            setSubmitEnabled(false);
            parentConfirmCall.enqueue(this);
            showProgress();
        } else {
            emailField.setError(getString(R.string.emails_same));
        }
    }

    /**
     * Runs the same tests as isValidEmail, but it also shows the matching message through
     * showError. It returns true only when no error was shown.
     */
    private boolean validateEmail(String email) {
        boolean isValidEmail = false;
        if (email == null || email.isEmpty()) {
            showError(getString(R.string.error_email_empty));
        } else if (!EmailValidator.isValid(email)) {
            showError(getString(R.string.error_email_incorrect));
        } else {
            isValidEmail = true;
        }

        return isValidEmail;
    }

    /**
     * The silent version of the check, run on every keystroke, so a half-typed address changes the
     * button without flashing errors.
     */
    private boolean isValidEmail(String email) {
        return email != null
                && !email.isEmpty()
                && EmailValidator.isValid(email);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_parents_email, container, false);
        progressView = rootView.findViewById(R.id.progress_view);
        emailField = (MaterialEditText) rootView.findViewById(R.id.change_parents_email_edit_text);
        submitButton = (Button) rootView.findViewById(R.id.change_parents_email_button);
        errorIcon = (ImageView) rootView.findViewById(R.id.change_email_error_icon);
        closeButton = (ImageButton) rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                boolean isValid = isValidEmail(charSequence.toString());
                setSubmitEnabled(isValid);

                // Each edit hides the error icon that showError made visible.
                errorIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // A separate filter instance is built and applied here. Input it rejects is reported
        // through showError, which also shows the icon.
        EditTextFilters lengthFilter = new EditTextFilters();
        lengthFilter.setListener(new EditTextFilters.InvalidInputListener() {
            @Override
            public void onInvalidInput(EditText invalidEditText) {
                showError(getString(R.string.email_length_exceed_alert));
            }
        });
        lengthFilter.applyLengthFilter(emailField);

        // Tapping outside the field validates the entered e-mail
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateEmail(emailField.getText().toString());
            }
        });


        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResponse(Call<ParentConfirmRequestModel> call, Response<ParentConfirmRequestModel> response) {
        // The request is not cancelled when the screen closes, so the answer may find it gone
        if (!isAdded()) {
            return;
        }
        // The button and the progress view are restored before the outcome is handled, so both
        // branches leave the screen usable again.
        setSubmitEnabled(true);
        hideProgress();
        if (response.isSuccessful()) {
            // Success closes the whole host activity, not just this fragment.
            getActivity().finish();
        } else {
            // The parsed error message appears as a long snackbar anchored to this fragment's root
            // view.
            APIError apiError = ErrorUtils.parseError(response);

            Snackbar.make(getView(), apiError.message(), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(Call<ParentConfirmRequestModel> call, Throwable t) {
        if (!isAdded()) {
            return;
        }
        hideProgress();
        setSubmitEnabled(true);
        // Uses the internet-specific common error text and the close type, and the screen is put
        // on the back stack like other failures.
        InappErrorFragment errorFragment =
                InappErrorFragment.newInstance(getString(R.string.error_common_internet), InappErrorFragment.ErrorType.CLOSE);
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_container, errorFragment, InappErrorFragment.simpleName)
                .addToBackStack(InappErrorFragment.simpleName)
                .commit();
    }

    /**
     * Sets the message on the field and shows the icon; the next text change hides the icon again.
     */
    public void showError(String message){
        emailField.setError(message);
        errorIcon.setVisibility(View.VISIBLE);
    }

    @Override void trackScreen() {
        super.trackScreen("ChangeParentEmailScreen");
    }

    @Override
    public void onClick(View view) {
        FragmentManager fm;
        switch (view.getId()) {
            case R.id.close_button:
                fm = getFragmentManager();
                // Depending on fm.getBackStackEntryCount() being zero, the close button either finishes the host or
                // pops with POP_BACK_STACK_INCLUSIVE.
                if (fm.getBackStackEntryCount() == 0) {
                    // With no back stack entries there is nothing to pop, so closing ends the host
                    // activity.
                    getActivity().finish();
                } else {
                    // A null name together with the inclusive flag pops every entry on this
                    // manager's back stack, not only the top one.
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                break;
            case R.id.change_parents_email_button:
                submitParentEmail();
                break;
        }
    }

}
