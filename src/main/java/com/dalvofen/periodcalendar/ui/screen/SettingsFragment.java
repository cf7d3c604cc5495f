/*
 * Builds the settings list and links each item either to a sub-screen or to a confirm-then-erase
 * flow, hiding the progress view when the asynchronous work reports back. Erasing data runs
 * through ConfigManager and ends in onComplete. Erasing account data for a registered user runs
 * through the Api service and ends in onResponse or onFailure. Each success path runs
 * setupSettingItems again so the item states follow the stored preferences. The fields ignoreItem,
 * useAverageItem and deleteCall are shared between onCreateView, the callbacks and onDestroyView.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.data.config.ConfigManager;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.LauncherActivity;
import com.dalvofen.periodcalendar.ui.widget.SettingItem;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

/**
 * Settings list. The onResponse and onFailure overrides receive the outcome of deleteCall. onComplete
 * arrives through the ConfigManager listener registered in onCreateView().
 */
public class SettingsFragment extends BaseFragment implements ConfigManager.ConfigCallback, retrofit2.Callback<Void> {

    public static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Holds the latest account-delete request; it stays null until the user first confirms, and a
     * later confirm overwrites it.
     */
    private retrofit2.Call<Void> deleteCall;

    /**
     * Kept as fields because setupSettingItems and onDestroyView need them after onCreateView
     * returns.
     */
    private SettingItem ignoreItem;
    private SettingItem useAverageItem;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Erases local data after confirmation. The progress shown here is hidden only by
     * onComplete, so the ConfigManager listener must be registered.
     */
    View.OnClickListener eraseDataListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                    "settings", "tap_erase_all_data", "settings-main-tap_erase_all_data-6"));
            // A new dialog is built on each tap, so its buttons always act on this fragment's
            // current state.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(R.string.erase_data);

            dialogBuilder.setMessage(R.string.erase_data_alert_message);
            dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                            "settings", "tap_cancel", "settings-deleteData-tap_cancel-1"));
                    dialogInterface.cancel();
                }
            });
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before progress is shown, so the progress view is
                    // not covered by the alert.
                    dialog.dismiss();
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                            "settings", "tap_ok", "settings-deleteData-tap_ok-2"));
                    showProgress();
                    ConfigManager.getInstance().resetWithListener();
                }
            });
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
    };

    /**
     * Attached only when the user was REGISTERED at view creation. The status is read again on
     * confirmation, and a user who is no longer registered by then is logged out locally with no
     * server call.
     */
    View.OnClickListener eraseAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                    "settings", "tap_erase_account_data", "settings-main-tap_erase_account_data-7"));
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(R.string.erase_account_data);

            dialogBuilder.setMessage(R.string.erase_account_data_alert_message);
            dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                            "settings", "tap_cancel", "settings-deleteAccountData-tap_cancel-1"));
                    dialogInterface.cancel();
                }
            });
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                            "settings", "tap_ok", "settings-deleteAccountData-tap_ok-2"));
                    AuthStatus status = UserPrefs.getInstance().getAuthStatus();
                    // Registered users get a server-side delete; the result arrives asynchronously
                    // in onResponse or onFailure, with this fragment as the callback.
                    if (status == AuthStatus.REGISTERED) {
                        showProgress();
                        // The call is kept in a field so that onDestroyView() can act on it if the fragment
                        // goes away first.
                        deleteCall = Api.getApiService().deleteAccountData();
                        deleteCall.enqueue(SettingsFragment.this);
                    } else {
                        // LauncherActivity is started after logout, and the current activity is
                        // finished so back cannot return to settings.
                        ConfigManager.getInstance().logout();
                        Activity activity = getActivity();
                        startActivity(new Intent(activity, LauncherActivity.class));
                        activity.finish();
                    }
                }
            });
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // progressView is assigned here, before any listener that calls showProgress() is
        // attached.
        progressView = view.findViewById(R.id.progress_view);
        SettingItem reminders = (SettingItem) view.findViewById(R.id.settings_notification);
        ignoreItem = (SettingItem) view.findViewById(R.id.settings_ignore);
        useAverageItem = (SettingItem) view.findViewById(R.id.settings_use_average);
        SettingItem eraseData = (SettingItem) view.findViewById(R.id.settings_erase_data);
        SettingItem eraseAccountData = (SettingItem) view.findViewById(R.id.settings_erase_account_data);

        // Opens reminder settings with a back-stack entry, so back returns to this list.
        reminders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, NotificationSettingsFragment.newInstance(), NotificationSettingsFragment.TAG)
                        .addToBackStack(NotificationSettingsFragment.TAG)
                        .commit();
            }
        });

        eraseData.setOnClickListener(eraseDataListener);
        // The status is read once per view creation; an item that is disabled here receives no
        // click listener.
        AuthStatus status = UserPrefs.getInstance().getAuthStatus();
        if (status == AuthStatus.REGISTERED) {
            eraseAccountData.setOnClickListener(eraseAccountListener);
        } else {
            eraseAccountData.setEnabled(false);
        }

        // Item setup runs before the ConfigManager listener is registered, and that registration
        // is matched by clearListener in onDestroyView, once per view lifetime.
        setupSettingItems();
        ConfigManager.getInstance().setListener(this);
        return view;
    }

    /**
     * Runs again from onComplete and after a successful delete, so the ignore item's enabled
     * state follows the current smart-prediction flag.
     */
    private void setupSettingItems() {
        // Replaced on each call to setupSettingItems; the new listener opens the smart-prediction
        // screen with a back-stack entry.
        useAverageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, SmartPredictionSettingFragment.newInstance(), SmartPredictionSettingFragment.TAG)
                        .addToBackStack(SmartPredictionSettingFragment.TAG)
                        .commit();
            }
        });
        // The ignore-cycle item works only when isSmartPredictionEnabled is true. No listener is
        // attached while it is disabled.
        ignoreItem.setEnabled(UserPrefs.getInstance().isSmartPredictionEnabled());
        if (ignoreItem.isEnabled()) {
            ignoreItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, IgnoreCycleFragment.newInstance(), IgnoreCycleFragment.TAG)
                            .addToBackStack(IgnoreCycleFragment.TAG)
                            .commit();
                }
            });
        }
    }

    @Override
    public void onComplete() {
        setupSettingItems();
        hideProgress();
    }

    /**
     * The error screen replaces settings with a back-stack entry, so closing it returns here; type
     * CLOSE selects its close-only variant.
     */
    private void showErrorScreen() {
        String message = getString(R.string.error_common);
        InappErrorFragment fragment = InappErrorFragment.newInstance(message, InappErrorFragment.ErrorType.CLOSE);
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment, InappErrorFragment.simpleName)
                .addToBackStack(InappErrorFragment.simpleName)
                .commit();
    }

    /**
     * Progress is hidden first on every path. The branch that logs success logs out and goes to
     * LauncherActivity. The other passes response.code() to handleError and shows the common error
     * screen.
     */
    @Override
    public void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
        hideProgress();
        if (response.isSuccessful()) {
            // The items are refreshed before logout and navigation, while the views are still
            // attached.
            setupSettingItems();
            Log.w(TAG, "erase account data success");
            ConfigManager.getInstance().logout();
            Activity activity = getActivity();
            // getActivity() is null-checked here, unlike in the dialog path.
            if (activity != null) {
                startActivity(new Intent(activity, LauncherActivity.class));
                activity.finish();
            }
        } else {
            // handleError from BaseFragment receives the HTTP status, for example 500, before the
            // generic error screen is shown.
            handleError(response.code());
            showErrorScreen();
        }
    }

    @Override
    public void onFailure(retrofit2.Call<Void> call, Throwable t) {
        // A call cancelled in onDestroyView also ends here; the screen is gone by then
        if (call.isCanceled()) {
            return;
        }
        // Reached on network or conversion failures that were not cancelled; the progress is
        // hidden before the error screen replaces this one.
        hideProgress();
        Log.w(TAG, "erase account data failed");
        showErrorScreen();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set here because the activity's action bar is available by this point; the
        // null check covers hosts without one.
        ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.drawer_item_settings);
        }
    }

    @Override
    void trackScreen() {
        super.trackScreen("SettingsScreen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when no account delete was started during this fragment's life; cancelling an
        // enqueued Retrofit call sends it to onFailure, where isCanceled() stops any UI work.
        if (deleteCall != null) {
            deleteCall.cancel();
        }
        // The anonymous listeners reference this fragment, so clearing them drops those references
        // together with the views.
        ignoreItem.setOnClickListener(null);
        useAverageItem.setOnClickListener(null);
        // Stops onComplete from reaching this fragment after its views are released.
        ConfigManager.getInstance().clearListener();
    }
}
