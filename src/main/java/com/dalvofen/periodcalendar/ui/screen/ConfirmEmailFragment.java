/*
 * Collects a six-character email confirmation code, sends it through AuthRepository and can
 * request a new code with a Retrofit call. The confirmation result comes back through the
 * AuthCallback methods: onModeSelected on success and onError otherwise. The resend result arrives
 * in onResponse or onFailure. setLoading shows progress and disables the controls while a request
 * is pending. The action bar is hidden while the view exists; onDestroyView shows it again and
 * cancels both the pending confirmation and the resend call.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.periodcalendar.api.APIError;
import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.api.ErrorUtils;
import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.data.auth.AuthContract;
import com.dalvofen.periodcalendar.data.auth.AuthRepository;
import com.dalvofen.periodcalendar.ui.activity.MainActivity;
import com.dalvofen.periodcalendar.util.ActivityUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class ConfirmEmailFragment extends BaseFragment implements View.OnClickListener, AuthContract.AuthCallback, retrofit2.Callback<Void> {
    public static final String TAG = ConfirmEmailFragment.class.getSimpleName();

    private ImageButton closeButton;
    private ImageButton backButton;
    private MaterialEditText codeEditText;
    private TextView resendButton;
    private Button confirmButton;
    private ImageView errorIcon;
    /**
     * Kept so that onDestroyView can cancel a resend still in flight.
     */
    private retrofit2.Call<Void> resendCall;

    /**
     * Built in onCreateView. onTextChanged attaches it only while the text is exactly six
     * characters long, so the keyboard action submits only a full-length code.
     */
    private TextView.OnEditorActionListener editorActionListener;

    public static ConfirmEmailFragment newInstance() {
        return new ConfirmEmailFragment();
    }

    /**
     * The confirm button's state is passed in twice, through setInputEnabled and directly, with
     * the same value both times.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            showProgress();
        } else {
            hideProgress();
        }
        resendButton.setEnabled(!isLoading);
        setInputEnabled(!isLoading);
        confirmButton.setEnabled(!isLoading);
    }

    /**
     * The tap event is tracked before validation, so invalid codes are counted too. Only a valid
     * code starts loading and calls confirmEmail.
     */
    private void submitCode(String code) {
        AnalyticsEvent event = new AnalyticsEvent("registration", "tap_send", "registration-sendEmailCode-tap_send-2");
        AnalyticsManager.getInstance().trackEvent(event);

        if (validateCode(code)) {
            setLoading(true);
            AuthRepository.getInstance().confirmEmail(code);
        }
    }

    /**
     * Null or empty text shows the empty-code error, and fewer than six characters shows the
     * length error. For example, "12345" fails, while "123456" and "1234567" pass. The error is
     * shown as a side effect, which is why the focus listener calls this method as well.
     */
    private boolean validateCode(String code) {
        boolean isValid = false;
        if (code != null && !code.isEmpty()) {
            if (code.length() < 6) {
                showError(getString(R.string.secret_code_should_consist));
            } else {
                isValid = true;
            }
        } else {
            showError(getString(R.string.code_empty));
        }
        return isValid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_email, container, false);
        progressView = view.findViewById(R.id.progress_view);

        android.support.v7.app.ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        closeButton = (ImageButton) view.findViewById(R.id.close_button);
        backButton = (ImageButton) view.findViewById(R.id.back_button);
        codeEditText = (MaterialEditText) view.findViewById(R.id.confirm_code_edit_text);
        resendButton = (TextView) view.findViewById(R.id.resend_code_button);
        confirmButton = (Button) view.findViewById(R.id.confirm_email_button);
        errorIcon = (ImageView) view.findViewById(R.id.confirm_email_error_icon);

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // For example, five characters disable the confirm button and remove the keyboard
                // action, and six characters enable both. Any edit hides the error icon.
                boolean isEnabled = charSequence.toString().length() == 6;
                setInputEnabled(isEnabled);
                codeEditText.setOnEditorActionListener(isEnabled ? editorActionListener : null);
                errorIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The button starts out focusable, and setInputEnabled later makes it focusable only while
        // it is disabled.
        confirmButton.setFocusable(true);
        confirmButton.setFocusableInTouchMode(true);
        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitCode(codeEditText.getText().toString());
                return true;
            }
        };

        codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Holds the last code reported, so the enter-field event fires once for each distinct
            // non-empty code left in the field.
            String lastCode;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateCode(codeEditText.getText().toString());

                    String code = ((MaterialEditText) v).getText().toString();
                    if (!code.isEmpty() && !code.equals(lastCode)) {
                        AnalyticsEvent event = new AnalyticsEvent("registration", "enter_field_code", "registration-sendEmailCode-enter_field_code-1");
                        AnalyticsManager.getInstance().trackEvent(event);
                        lastCode = code;
                    }
                }
            }
        });

        resendButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Routes the result of confirmEmail to onError or onModeSelected on this fragment.
        AuthRepository.getInstance().setAuthCallback(this);

        return view;
    }

    @Override
    public void onError(APIError error) {
        setLoading(false);
        if (error == null) {
            RegistrationErrorFragment errorFragment = RegistrationErrorFragment.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.frame_container, errorFragment, RegistrationErrorFragment.TAG)
                    .addToBackStack(RegistrationErrorFragment.TAG).commit();
        } else {
            int code = error.statusCode();
            if (code == 1) {
                showError(getString(R.string.code_not_valid));
            } else {
                Snackbar.make(getView(), getString(R.string.try_again), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onModeSelected(AuthContract.LoginMode mode) {
        setLoading(false);
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    @Override
    public void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
        hideProgress();
        resendButton.setEnabled(true);
        confirmButton.setEnabled(true);

        if (response.isSuccessful()) {
            Snackbar.make(getView(), R.string.code_sent, Snackbar.LENGTH_LONG).show();
        } else {
            APIError error = ErrorUtils.parseError(response);
            Snackbar.make(getView(), error.message(), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(retrofit2.Call<Void> call, Throwable t) {
        // A call cancelled in onDestroyView also ends here; the screen is gone by then
        if (call.isCanceled()) {
            return;
        }
        setLoading(false);

        RegistrationErrorFragment errorFragment = RegistrationErrorFragment.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.frame_container, errorFragment, RegistrationErrorFragment.TAG)
                .addToBackStack(RegistrationErrorFragment.TAG).commit();
    }

    /**
     * Makes the confirm button focusable only while it is disabled and non-focusable while it is
     * enabled.
     */
    public void setInputEnabled(boolean isEnabled) {
        confirmButton.setEnabled(isEnabled);
        confirmButton.setFocusable(!isEnabled);
        confirmButton.setFocusableInTouchMode(!isEnabled);
    }

    /**
     * The icon stays visible until the next text change hides it.
     */
    public void showError(String error) {
        codeEditText.setError(error);
        errorIcon.setVisibility(View.VISIBLE);
    }

    @Override
    void trackScreen() {
        super.trackScreen("ConfirmEmailScreen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ActivityUtils.hideKeyboard(getBaseActivity());
        AuthRepository.getInstance().cancelEmailConfirm();

        if (resendCall != null) {
            resendCall.cancel();
        }

        android.support.v7.app.ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Close finishes the activity when nothing is on the back stack; otherwise it pops the
            // whole stack.
            case R.id.close_button:
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() == 0) {
                    getActivity().finish();
                } else {
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                break;
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
            case R.id.resend_code_button:
                AnalyticsEvent resendEvent = new AnalyticsEvent("registration", "tap_resend", "registration-sendEmailCode-tap_resend-3");
                AnalyticsManager.getInstance().trackEvent(resendEvent);

                // A new call is stored in resendCall and enqueued, and its result goes to
                // onResponse or onFailure.
                setLoading(true);
                resendCall = Api.getApiService().resendCode();
                resendCall.enqueue(this);
                break;

            case R.id.confirm_email_button:
                submitCode(codeEditText.getText().toString());
                break;

            default:
                break;
        }
    }
}
