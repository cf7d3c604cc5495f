/*
 * Asks the API whether the parent has confirmed the account for the email passed in, and shows
 * progress while waiting. A confirmed answer stores PARENT_CONFIRMED and replaces the screen with
 * RegistrationFragment. An unconfirmed answer, a 403 or a network failure shows the status text,
 * and tapping it finishes the activity. Any other HTTP error shows a snackbar and finishes the
 * activity. A separate button switches to ChangeParentEmailFragment.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvofen.periodcalendar.api.APIError;
import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.api.ErrorUtils;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.model.ParentConfirmRequestModel;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class ParentConfirmFragment extends BaseFragment implements retrofit2.Callback<ParentConfirmRequestModel> {
    public static final String TAG = ParentConfirmFragment.class.getSimpleName();

    private TextView statusText;

    /**
     * The email is stored under the same key that onCreateView reads back.
     */
    public static ParentConfirmFragment newInstance(String userEmail) {
        Bundle args = new Bundle();
        args.putString("com.dalvofen.periodcalendar.ui.fragment.key_user_email", userEmail);
        ParentConfirmFragment fragment = new ParentConfirmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String userEmail = getArguments().getString("com.dalvofen.periodcalendar.ui.fragment.key_user_email");
        View view = inflater.inflate(R.layout.fragment_check_parent_confirm, container, false);
        progressView = view.findViewById(R.id.progress_view);
        statusText = (TextView) view.findViewById(R.id.parent_has_not_confirmed_text);

        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The replacement is not added to the back stack, so Back does not return to this check.
        view.findViewById(R.id.change_parents_email_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, ChangeParentEmailFragment.newInstance(), ChangeParentEmailFragment.TAG)
                        .commit();
            }
        });

        // Retrofit delivers callbacks on the main thread, so the response cannot arrive before the
        // status text is hidden and progress shown below.
        Api.getApiService().checkParentConfirm(userEmail)
                .enqueue(this);

        statusText.setVisibility(View.GONE);
        showProgress();
        return view;
    }

    @Override
    public void onResponse(retrofit2.Call<ParentConfirmRequestModel> call, retrofit2.Response<ParentConfirmRequestModel> response) {
        // The check is not cancelled when the screen goes, so the answer may find it gone
        if (!isAdded()) {
            return;
        }
        hideProgress();
        if (response.isSuccessful()) {
            ParentConfirmRequestModel requestModel = response.body();
            // A null body or any value other than CONFIRMED is treated as not yet confirmed.
            if (requestModel != null && requestModel.getIsConfirmed() == ParentConfirmRequestModel.CONFIRMED) {
                UserPrefs.getInstance().setAuthStatus(AuthStatus.PARENT_CONFIRMED);
                // The answer can arrive while the screen is stopped and its state already saved
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, RegistrationFragment.newInstance())
                        .commitAllowingStateLoss();
            } else {
                statusText.setVisibility(View.VISIBLE);
            }
        } else {
            // A 403 is handled like an unconfirmed answer rather than as an error.
            if (response.code() == 403) {
                statusText.setVisibility(View.VISIBLE);
            } else {
                APIError error = ErrorUtils.parseError(response);
                // getView() may be null, and then the snackbar is skipped. finish() still runs either
                // way.
                View view = getView();
                if (view != null) {
                    Snackbar.make(view, error.message(), Snackbar.LENGTH_LONG).show();
                }
                getActivity().finish();
            }
        }
    }

    @Override
    public void onFailure(retrofit2.Call<ParentConfirmRequestModel> call, Throwable t) {
        hideProgress();
        statusText.setVisibility(View.VISIBLE);
    }

    @Override
    void trackScreen() {
        super.trackScreen("ParentConfirmationScreen");
    }
}
