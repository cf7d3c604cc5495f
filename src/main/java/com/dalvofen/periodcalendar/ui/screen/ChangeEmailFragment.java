/*
 * Lets the user replace the account e-mail. The current address is shown read-only, the new
 * address and the password are typed in, and the submit button is enabled only while isInputValid
 * passes. Submitting encrypts both values and enqueues one asynchronous call with this fragment as
 * its callback, while progress and a disabled button cover the wait. On success the new address is
 * stored encrypted as a temporary e-mail and a confirmation screen opens with a dialog over it; a
 * refused answer may put errors on the fields, and a transport failure replaces the screen with an
 * error screen. The pending call is kept in request so that onDestroyView can cancel it.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dalvofen.periodcalendar.api.APIError;
import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.api.ErrorUtils;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.MainActivity;
import com.dalvofen.periodcalendar.ui.widget.ErrorEditText;
import com.dalvofen.periodcalendar.util.CryptoUtil;
import com.dalvofen.periodcalendar.util.EditTextFilters;
import com.dalvofen.periodcalendar.util.EmailValidator;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeEmailFragment extends BaseFragment implements Callback<Void>{

    /**
     * Holds the most recently enqueued change call; it is null until the first submit and each
     * submit overwrites it.
     */
    private Call<Void> request;
    private ErrorEditText oldEmailField;
    private ErrorEditText newEmailField;
    private ErrorEditText passwordField;
    private Button submitButton;
    public final static String TAG = ChangeEmailFragment.class.getSimpleName();

    public static ChangeEmailFragment newInstance() {
        return new ChangeEmailFragment();
    }

    private boolean isInputValid() {
        String email = newEmailField.getText().toString();
        String password = passwordField.getText().toString();

        boolean isEmailValid = !email.isEmpty() && EmailValidator.isValid(email);
        boolean isPasswordValid = !password.isEmpty();

        return isEmailValid && isPasswordValid;

    }

    /**
     * Both fields are read and encrypted at click time, and the answer arrives in onResponse or
     * onFailure below. lockSubmit runs right after enqueue so a second tap cannot start another
     * call while this one is pending.
     */
    private void submitEmailChange() {

        request = Api.getApiService().changeEmail(
                CryptoUtil.encrypt(newEmailField.getText().toString()),
                CryptoUtil.encrypt(passwordField.getText().toString()));
        request.enqueue(this);

        lockSubmit();
    }

    /**
     * The button stays off until a callback calls hideProgress, whose override below turns it back
     * on.
     */
    private void lockSubmit() {
        showProgress();
        submitButton.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // progressView is inherited and is assigned here so that showProgress and hideProgress
        // have a view to act on.
        final View view = inflater.inflate(R.layout.fragment_change_email, container, false);
        progressView = view.findViewById(R.id.progress_view);
        submitButton = (Button) view.findViewById(R.id.change_email_button);
        oldEmailField = (ErrorEditText) view.findViewById(R.id.change_email_old_email);
        newEmailField = (ErrorEditText) view.findViewById(R.id.change_email_new_email);
        passwordField = (ErrorEditText) view.findViewById(R.id.change_email_password);

        // Starts disabled because both typed fields start empty; the text watchers enable it once
        // isInputValid passes.
        submitButton.setEnabled(false);
        // The stored address is decrypted for display only, and disabling the field keeps the user
        // from editing it.
        oldEmailField.setText(UserPrefs.getInstance().getDecryptedEmail());
        oldEmailField.setEnabled(false);

        // Input that the field's filter helper rejects is reported as a length error on the field.
        newEmailField.getFilterUtils().setListener(new EditTextFilters.InvalidInputListener() {
            @Override
            public void onInvalidInput(EditText invalidEditText) {
                newEmailField.setError(getString(R.string.email_length_exceed_alert));
            }
        });

        // Both watchers re-run the full check, so an edit to either field updates the button. For
        // example, clearing the password disables submit even while the address is valid.
        newEmailField.setTextWatcher(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                boolean isInputValid = isInputValid();
                submitButton.setEnabled(isInputValid);
            }
            @Override public void afterTextChanged(Editable editable) {}
        });

        passwordField.setTextWatcher(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                boolean isInputValid = isInputValid();
                submitButton.setEnabled(isInputValid);
            }
            @Override public void afterTextChanged(Editable editable) {}
        });

        // Errors appear only when focus leaves the field, so typing is not interrupted. An empty
        // field gets the empty message, a malformed address the incorrect message, and a valid one
        // no error.
        newEmailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String email = newEmailField.getText().toString();
                    if (email.isEmpty()) {
                        newEmailField.setError(getString(R.string.error_email_empty));
                    } else if (!EmailValidator.isValid(email)) {
                        newEmailField.setError(getString(R.string.error_email_incorrect));
                    }
                }
            }
        });

        // Same timing as the address field, but the password is checked only for emptiness.
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String password = passwordField.getText().toString();
                    if (password.isEmpty()) {
                        passwordField.setError(getString(R.string.error_pwd_empty));
                    }
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitEmailChange();

            }
        });

        // The title is set only when the host provides a support action bar.
        ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(getString(R.string.change_email_title));
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.updateUserEmail();
        }
        getFragmentManager().popBackStack();
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // Runs first on every outcome, and through the override it also re-enables the button.
        hideProgress();
        if (response.isSuccessful()) {
            // Only an accepted change waits for its code; a refused one stores nothing
            UserPrefs.getInstance().setEmailTemp(CryptoUtil.encrypt(newEmailField.getText().toString()));
            // Show the confirmation screen and the "e-mail sent" dialog on top of it
            FragmentManager fragmentManager = getFragmentManager();
            // This transaction puts the confirmation screen in place and records it on the back
            // stack.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, ConfirmEmailFragment.newInstance());
            fragmentTransaction.addToBackStack(ConfirmEmailFragment.TAG);
            fragmentTransaction.commit();

            // A fresh transaction is needed because the first one is already committed; the dialog
            // is then added over the confirmation screen.
            fragmentTransaction = fragmentManager.beginTransaction();
            EmailSentFragment.newInstance().show(fragmentTransaction, EmailSentFragment.simpleName);

        } else {
            Log.w(TAG, "change email is failed");
            // Field errors appear only when handleError accepts this status and the body
            // parses into an APIError. Otherwise the failure is only logged. The same message goes
            // on both fields.
            if(handleError(response.code())) {
                APIError apiError = ErrorUtils.parseError(response);
                if (apiError != null) {
                    newEmailField.setError(ErrorUtils.getErrorString(apiError.getField(), apiError.message()));
                    passwordField.setError(ErrorUtils.getErrorString(apiError.getField(), apiError.message()));
                }
            }

        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // A call cancelled in onDestroyView also ends here; the screen is gone by then
        if (call.isCanceled()) {
            return;
        }
        // The generic error screen replaces this one and is put on the back stack, so closing it
        // leads back here.
        Log.w(TAG, "change email is failed");
        InappErrorFragment errorFragment =
                InappErrorFragment.newInstance(getString(R.string.error_common), InappErrorFragment.ErrorType.CLOSE);
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_container, errorFragment, InappErrorFragment.simpleName)
                .addToBackStack(InappErrorFragment.simpleName)
                .commit();
        // The button is re-enabled here as well, after the error screen has been committed.
        hideProgress();
    }

    @Override
    protected void hideProgress() {
        super.hideProgress();
        submitButton.setEnabled(true);
    }

    /**
     * Passes this screen's fixed name to the base class tracking.
     */
    @Override void trackScreen() {
        super.trackScreen("ChangeEmailScreen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (request != null) {
            request.cancel();
        }
        newEmailField.setTextWatcher(null);
        passwordField.setTextWatcher(null);
        newEmailField.setOnFocusChangeListener(null);
        passwordField.setOnFocusChangeListener(null);
        submitButton.setOnClickListener(null);

    }
}
