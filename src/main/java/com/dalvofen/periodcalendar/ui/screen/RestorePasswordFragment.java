/*
 * Lets the user request a password recovery by entering an email and a birthday, then sends both
 * to the server through a Retrofit call. Email checks run on each keystroke to enable Send, on
 * focus loss to show an error, and again before sending; the email is encrypted with CryptoUtil
 * and the birthday formatted by DateUtil. The fragment is itself the call's callback: success
 * shows an email-sent dialog and leaves the screen, a server error marks the email field, and a
 * network failure opens an in-app error screen. The pending call is kept so onDestroyView can
 * cancel it.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.api.APIError;
import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.api.ErrorUtils;
import com.dalvofen.periodcalendar.util.CryptoUtil;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.dalvofen.periodcalendar.util.EditTextFilters;
import com.dalvofen.periodcalendar.util.EmailValidator;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RestorePasswordFragment extends BaseFragment
        implements View.OnClickListener, Callback<Void> {
    public static final String TAG = RestorePasswordFragment.class.getSimpleName();

    private ImageButton closeButton;
    private EditText emailEdit;
    private ImageView emailErrorIcon;
    private Button sendButton;
    /**
     * Held so onDestroyView can cancel it; each send replaces it.
     */
    private Call<Void> restoreCall;
    private DatePicker birthdayPicker;
    private String birthdayText;
    /**
     * Never reset, so the change_date event is tracked only for the first date change in this
     * fragment's life.
     */
    private boolean hasChangedDate = false;

    public static RestorePasswordFragment newInstance() {
        return new RestorePasswordFragment();
    }

    private void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
    }

    /**
     * Runs for both the Send button and the keyboard Done action. Send is disabled before the call
     * is queued and re-enabled only in onResponse or onFailure, which keeps a second request from
     * starting.
     */
    private void sendRecoveryRequest() {
        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("registration", "tap_send_recovery_code",
                "registration-codeRecovery-tap_send_recovery_code-4"));
        birthdayText = DateUtil.formatDatePicker(birthdayPicker);
        String email = emailEdit.getText().toString();

        if (validateRegisteredEmail(email)) {
            setSendEnabled(false);
            restoreCall = Api.getApiService().restorePwd(CryptoUtil.encrypt(email), birthdayText);
            restoreCall.enqueue(this);
            showProgress();
        }
    }

    /**
     * Shows an error for empty or malformed input and returns whether the email passed; used on
     * focus loss.
     */
    private boolean validateEmail(String value) {
        boolean isValid = false;
        if (value == null || value.isEmpty()) {
            showEmailError(getString(R.string.error_email_empty));
        } else if (!EmailValidator.isValid(value)) {
            showEmailError(getString(R.string.error_email_incorrect));
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * The same checks as validateEmail without touching the UI, so it can run on every keystroke.
     */
    private boolean isValidEmail(String value) {
        return value != null && !value.isEmpty() && EmailValidator.isValid(value);
    }

    /**
     * Used just before sending: the same checks as validateEmail, but a malformed address gets the
     * restore_pwd_no_such_email message instead.
     */
    private boolean validateRegisteredEmail(String value) {
        boolean isValid = false;
        if (value == null || value.isEmpty()) {
            showEmailError(getString(R.string.error_email_empty));
        } else if (!EmailValidator.isValid(value)) {
            showEmailError(getString(R.string.restore_pwd_no_such_email));
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restore_pwd, container, false);

        progressView = view.findViewById(R.id.progress_view);
        closeButton = (ImageButton) view.findViewById(R.id.close_button);
        emailEdit = (EditText) view.findViewById(R.id.restore_email_edit_text);
        sendButton = (Button) view.findViewById(R.id.restore_send_button);
        emailErrorIcon = (ImageView) view.findViewById(R.id.restore_pwd_email_error_icon);
        birthdayPicker = (DatePicker) view.findViewById(R.id.birthday_datePicker);
        // The maximum date is now, so no future birthday can be picked.
        birthdayPicker.setMaxDate(new Date().getTime());
        birthdayPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailEdit.clearFocus();
            }
        });
        // Starts at 1 January 1980, as DatePicker months count from 0.
        birthdayPicker.init(1980, 0, 1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                emailEdit.clearFocus();
                if (!hasChangedDate) {
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("registration", "change_date",
                            "registration-codeRecovery-change_date-2"));
                    hasChangedDate = true;
                }
            }
        });

        emailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Nothing is sent while a request runs (its progress shows), as Send is then off.
                if (actionId == EditorInfo.IME_ACTION_DONE && progressView.getVisibility() != View.VISIBLE) {
                    sendRecoveryRequest();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still happens.
                return false;
            }
        });

        // Leaving the field reveals the error for an empty or malformed email.
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validateEmail(emailEdit.getText().toString());
                }
            }
        });

        // Limit the email length and alert when it is exceeded.
        EditTextFilters filters = new EditTextFilters();
        filters.setListener(new EditTextFilters.InvalidInputListener() {
            @Override
            public void onInvalidInput(EditText editText) {
                showEmailError(getString(R.string.email_length_exceed_alert));
            }
        });
        filters.applyLengthFilter(emailEdit);
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each edit hides the error icon and enables Send only for a well-formed address,
                // so empty text keeps Send off.
                boolean isValidEmail = isValidEmail(charSequence.toString());
                emailErrorIcon.setVisibility(View.INVISIBLE);
                setSendEnabled(isValidEmail);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        sendButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        hideProgress();
        setSendEnabled(true);
        if (response.isSuccessful()) {
            FragmentTransaction t = getFragmentManager().beginTransaction();
            EmailSentFragment emailSentFragment = EmailSentFragment.newInstance();
            emailSentFragment.show(t, EmailSentFragment.simpleName);
            getFragmentManager().popBackStack();
        } else {
            APIError error = ErrorUtils.parseError(response);
            // A 404 gets the fixed restore_pwd_error text; any other error code shows the message
            // parsed from the response body.
            if (response.raw().code() == 404){
                showEmailError(getString(R.string.restore_pwd_error));
            }
            else {
                showEmailError(error.message());
            }
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // A call cancelled in onDestroyView also ends here; the screen is gone by then
        if (call.isCanceled()) {
            return;
        }
        hideProgress();
        setSendEnabled(true);
        InappErrorFragment errorFragment = InappErrorFragment.newInstance(getString(R.string.error_common_internet),
                InappErrorFragment.ErrorType.CLOSE);
        // The error screen replaces this one in frame_container and is pushed under its
        // simpleName, so Back returns here.
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_container, errorFragment, InappErrorFragment.simpleName)
                .addToBackStack(InappErrorFragment.simpleName)
                .commit();
    }

    /**
     * The icon stays visible until the next text change hides it.
     */
    public void showEmailError(String text) {
        emailEdit.setError(text);
        emailErrorIcon.setVisibility(View.VISIBLE);
    }

    @Override
    void trackScreen() {
        super.trackScreen("RestorePasswordScreen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // restoreCall is null until the first send.
        if (restoreCall != null) {
            restoreCall.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.restore_send_button:
                sendRecoveryRequest();
                break;
            case R.id.close_button:
                // Pops synchronously, so this screen leaves at once.
                getFragmentManager().popBackStackImmediate();
                break;
        }
    }
}
