/*
 * Coordinates app start-up and resets. syncOnLaunch calls fetchConfig, which may register a guest
 * before loadConfig downloads the config. When that completes, a pending calendar reset is
 * retried, or otherwise background refreshes are started, and either way the calendar is refreshed
 * before the launch listener is signalled. A pending-reset flag in UserPrefs links resetCalendar
 * to syncOnLaunch: resetCalendar sets it before sending the reset request, and it is cleared on
 * success or at the next launch. syncCalendar is a blocking alternative that resets or
 * re-downloads the calendar, while resetSettings, logout and resetWithListener return preferences
 * and local data to defaults.
 */
package com.dalvofen.periodcalendar.data.config;

import android.util.Log;

import com.dalvofen.periodcalendar.NotificationScheduler;
import com.dalvofen.periodcalendar.api.APIError;
import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.data.auth.AuthContract;
import com.dalvofen.periodcalendar.data.auth.AuthContract.UserType;
import com.dalvofen.periodcalendar.data.auth.AuthRepository;
import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.data.calendar.CalendarStore;
import com.dalvofen.periodcalendar.data.category.CategoryRepository;
import com.dalvofen.periodcalendar.data.faq.FaqRepository;
import com.dalvofen.periodcalendar.data.news.NewsRepository;
import com.dalvofen.periodcalendar.data.product.ProductRepository;
import com.dalvofen.periodcalendar.data.test.TestRepository;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.model.PeriodStatus;
import com.dalvofen.periodcalendar.model.config.AppConfigResponse;
import com.dalvofen.periodcalendar.model.config.ConfigData;
import com.dalvofen.periodcalendar.model.config.ConfigVersion;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.service.SyncService;
import com.dalvofen.periodcalendar.util.AbsorbencyUtils.PopupState;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.dalvofen.periodcalendar.util.LocaleUtils;
import com.dalvofen.periodcalendar.util.NetworkUtils;

import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.List;

/**
 * A class for managing app configuration
 */
public class ConfigManager {
    public static final String TAG = ConfigManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ConfigManager instance = null;
    /**
     * Completion callback read only by resetWithListener; setListener sets it and clearListener
     * clears it.
     */
    private ConfigCallback listener;
    /**
     * Receives the final onLaunchReady signal from syncOnLaunch; once release has cleared it,
     * launch paths still finish but signal nobody.
     */
    private LaunchListener launchListener;

    private ConfigManager() {}

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setLaunchListener(LaunchListener launchListener) {
        this.launchListener = launchListener;
    }

    /**
     * This listener is the one resetWithListener hands to resetCalendar. It may be null, and
     * every call site checks for that.
     */
    public void setListener(ConfigCallback setupListener) {
        this.listener = setupListener;
    }

    /**
     * Blocks on each request and returns false as soon as one fails the isSuccessful() check. An IOException
     * from any request propagates to the caller, and local clears already done are not undone.
     */
    public boolean syncCalendar(boolean reset) throws IOException {
        boolean success = true;
        if (reset) {
           // The blocking reset request sends the stored period duration, cycle duration and first
           // day of the last cycle.
           Response<Void> resetResponse =
                    Api.getApiService()
                            .resetCalendar(
                                    UserPrefs.getInstance().getPeriodDuration(),
                                    UserPrefs.getInstance().getCycleDuration(),
                                    UserPrefs.getInstance().getFirstDayLastCycle()
                            )
                            .execute();
            // The calendar is re-pulled and test responses are synced only after the reset
            // response passes the isSuccessful() check.
            if (resetResponse.isSuccessful()) {
                CalendarRepository.getInstance().syncFromRemote();
                SyncService.requestTestResponseSync(true);
            } else {
                success = false;
            }
        } else {
            // Without reset, the whole calendar is downloaded and replaced locally, and then the
            // period status is requested.
            Response<List<Day>> calendarResponse = Api.getApiService()
                    .loadCalendar()
                    .execute();

            if (calendarResponse.isSuccessful()) {
                // Local days, tests and the protection popup state are wiped only once the
                // download succeeded. If the load fails, the device keeps its calendar.
                CalendarRepository.getInstance().clearLocalDays();
                TestRepository.getInstance().clearHistory();
                UserPrefs.getInstance().setProtectionSetting(PopupState.NONE);
                // A new session id, the current UTC ISO timestamp, is stored before the downloaded
                // days are saved.
                String sessionId = DateUtil.getCurrentIsoTimestampUtc();
                UserPrefs.getInstance().setSessionId(sessionId);
                List<Day> days = calendarResponse.body();
                CalendarRepository.getInstance().updateDays(days);

                // The status request comes after the days were already replaced, so if it fails
                // the method returns false, the new days stay stored, and predictions are not
                // rerun.
                Response<PeriodStatus> statusResponse = Api.getApiService().getStatus().execute();
                if (statusResponse.isSuccessful()) {
                    PeriodStatus periodStatus = statusResponse.body();
                    // periodStarted is true only when the server status equals STARTED.
                    UserPrefs.getInstance().setPeriodStarted(periodStatus.mStatus == PeriodStatus.STARTED);
                    // The period start time is stamped with the current time whether or not the
                    // period started.
                    UserPrefs.getInstance().setPeriodStartTime(DateUtil.getCurrentIsoTimestampUtc());

                    // Predictions run on the newly stored days before the calendar data is
                    // refreshed.
                    CalendarRepository.getInstance().predictCycles();
                    CalendarRepository.getInstance().refreshCalendar();
                } else {
                    success = false;
                }
            } else {
                success = false;
            }
        }

        return success;
    }

    /**
     * Drops the launch listener and cancels any calendar sync running in the repository.
     */
    public void release() {
        this.launchListener = null;
        CalendarRepository.getInstance().cancelSync();
    }

    /**
     * Only a registered user's calendar is reset on the server; any other status completes at
     * once. On every path, a non-null listener gets onComplete exactly once.
     */
    public void resetCalendar(final ConfigCallback listener) {
        final AuthStatus status = UserPrefs.getInstance().getAuthStatus();
        if (status != AuthStatus.REGISTERED) {
            if (listener != null) {
                listener.onComplete();
            }
        } else {
            // The pending flag is raised before the request, so an offline device or a failed
            // request leaves it set for syncOnLaunch to retry; only a successful response clears
            // it.
            UserPrefs.getInstance().setCalendarResetPending(true);
            if (NetworkUtils.isNetworkAvailable()) {
                Api.getApiService()
                        .resetCalendar(5, 28)
                        .enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(retrofit2.Call<Void> call, Response<Void> response) {
                                // A response failing isSuccessful() still completes the listener
                                // but leaves the flag set.
                                if (response.isSuccessful()) {
                                    UserPrefs.getInstance().setCalendarResetPending(false);
                                }
                                if (listener != null) {
                                    listener.onComplete();
                                }
                            }

                            @Override
                            public void onFailure(retrofit2.Call<Void> call, Throwable t) {
                                if (listener != null) {
                                    listener.onComplete();
                                }
                            }
                        });
            } else if (listener != null) {
                listener.onComplete();
            }
        }
    }

    /**
     * Cancels notifications, restores the cycle and reminder preferences to their defaults and
     * clears the session, then wipes local days, test history and product stars. User account data
     * is kept here; logout removes it afterwards.
     */
    public void resetSettings() {
        // Cancel notifications
        NotificationScheduler.getInstance().cancelAll();

        UserPrefs prefs = UserPrefs.getInstance();
        prefs.setPeriodStarted(false);
        prefs.setFirstDayLastCycle("");
        prefs.setAverageRegularCycleDuration(-1);
        prefs.setAverageRegularPeriodDuration(-1);
        // Defaults of 28 and 5 match the values resetCalendar sends to the server.
        prefs.setCycleDuration(28);
        prefs.setPeriodDuration(5);
        prefs.setCycleStart("");
        prefs.setProtectionSetting(PopupState.NONE);
        prefs.setSessionId("");
        prefs.setAbsorbencyLevel(-1);
        prefs.setLastWeight(-1);
        prefs.setSelectedNewsCategories("");
        prefs.setTamponReminderEnabled(false);
        prefs.setTamponReminderHours(3);
        prefs.setStartReminderEnabled(true);
        prefs.setLastDayReminderEnabled(true);
        prefs.setOvulationReminderEnabled(false);
        prefs.setMenstruationReminderEnabled(true);

        // Clear calendar data
        CalendarRepository.getInstance().clearLocalDays();

        // Clear tests response
        TestRepository.getInstance().clearHistory();

        ProductRepository.getInstance().resetStars();
    }

    public void logout() {
        // Settings and local data are reset while the user data is still present, and the user
        // data is cleared after that.
        resetSettings();

        // Now clear user info
        UserPrefs.getInstance().clearUserData();
    }

    public void resetWithListener() {
        resetSettings();

        // The local wipe has finished before the server reset is requested, so the stored listener
        // hears back only after both.
        resetCalendar(listener);
    }

    /**
     * In every branch, launchListener.onLaunchReady is the final signal, including after a
     * successful refresh.
     */
    public void syncOnLaunch() {
        // Only registered, guest and parent-confirmation users go through the sync; any other
        // status signals ready at once.
        final AuthStatus status = UserPrefs.getInstance().getAuthStatus();
        if (status != AuthStatus.REGISTERED &&
                status != AuthStatus.GUEST &&
                status != AuthStatus.NEED_PARENT_CONFIRM) {
            if (launchListener != null) {
                launchListener.onLaunchReady();
            }

            return;
        }
        fetchConfig(new ConfigListener() {
            @Override
            public void onSuccess() {
                // A pending calendar reset takes priority over the normal refresh.
                if (UserPrefs.getInstance().isCalendarResetPending()) {
                    resetCalendar(new ConfigCallback() {
                        @Override
                        public void onComplete() {
                            // This clears the flag even when resetCalendar completed after a
                            // failure or while offline, so the retry happens only once.
                            UserPrefs.getInstance().setCalendarResetPending(false);

                            // After a retried reset the background refreshes are skipped, and only
                            // the calendar is refreshed before the signal.
                            CalendarRepository.getInstance().refresh(new CalendarStore.StoreAction() {
                                @Override
                                public void execute() {
                                    if (launchListener != null) {
                                        launchListener.onLaunchReady();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Background refreshes start only for registered users with a network and are
                    // not waited for; guests go straight to the calendar refresh.
                    if (NetworkUtils.isNetworkAvailable() && status == AuthStatus.REGISTERED) {
                        // Refresh tests response
                        SyncService.requestTestResponseSync(false);

                        // Refresh product stars
                        SyncService.requestProductStarSync();

                        // Refresh profile
                        AuthRepository.getInstance().refreshProfile();

                        // Sync test history
                        TestRepository.getInstance().syncFirstTestAsync();
                    }

                    CalendarRepository.getInstance().refresh(new CalendarStore.StoreAction() {
                        @Override
                        public void execute() {
                            if (launchListener != null) {
                                launchListener.onLaunchReady();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                // A failed config fetch skips the calendar refresh and signals ready directly.
                if (launchListener != null) {
                    launchListener.onLaunchReady();
                }
            }
        });
    }

    public interface LaunchListener {
        void onLaunchReady();
    }

    public interface ConfigCallback {
        void onComplete();
    }

    /*
     * A callback for config sync
     */
    public interface ConfigListener {
        /*
         * Callback invoked when the config request has completed
         */
        void onSuccess();
        /*
         * Callback invoked on error
         */
        void onFailure();
    }

    /*
     * Fetch and update app config data
     */
    public void fetchConfig(final ConfigListener listener) {
        // A stored config for another language counts as version 0, so any positive server version
        // replaces it. For example, stored version 7 for "en" with the device now in "de" requests
        // version 0, and a returned 7 is saved.
        ConfigVersion cVersion = UserPrefs.getInstance().getConfigVersion();
        final String language = LocaleUtils.getLanguage();
        final int version;
        if (!cVersion.getLanguage().equals(language)) {
            version = 0;
        } else {
            version = cVersion.getConfigVersion();
        }

        String authorization = UserPrefs.getInstance().getAuthHeader();
        AuthStatus status = UserPrefs.getInstance().getAuthStatus();

        // Without an auth header, guests and parent-confirmation users first register as a guest
        // and load the config from the callback, whatever user type it reports; any other status
        // fails at once.
        if (authorization == null || authorization.isEmpty()) {
            if (status == AuthStatus.GUEST || status == AuthStatus.NEED_PARENT_CONFIRM) {
                AuthRepository.getInstance().registerGuest(new AuthContract.RegisterCallback() {
                    @Override
                    public void onError(APIError err) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }

                    @Override
                    public void onUserType(UserType userType) {
                        loadConfig(listener, version, language);
                    }
                });
            } else {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        } else {
            loadConfig(listener, version, language);
        }
    }

    /**
     * Every outcome except a transport failure ends in onSuccess. A newer config is saved first,
     * while a same or older version, a null body or null config data completes without saving
     * anything.
     */
    private void loadConfig(final ConfigListener listener, final int version, final String language) {
        Api.getApiService()
                .getConfig(version, language)
                .enqueue(new Callback<AppConfigResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                        if (response.isSuccessful()) {
                            AppConfigResponse newAppConfig = response.body();

                            if (newAppConfig != null) {
                                int newVersion = newAppConfig.getConfigVersion();

                                /*
                                 * Update configuration only when the server has a newer version
                                 */
                                if (newVersion > version) {
                                    /*
                                    * Save new config
                                    * */
                                    ConfigData configData = newAppConfig.getConfigData();
                                    // FAQs and news are stored under the language read again at
                                    // this point; categories and tests are stored under the
                                    // language captured when the request was built.
                                    if (configData != null) {
                                        // Save FAQ items
                                        FaqRepository.getInstance()
                                                .saveFaqs(configData.getFaqList(),
                                                        LocaleUtils.getLanguage());
                                        NewsRepository.getInstance()
                                                .cacheNews(configData.getNewsList(),
                                                        LocaleUtils.getLanguage(), true);
                                        CategoryRepository.getInstance()
                                                .saveCategories(configData.getCategoryList(),
                                                        language);
                                        TestRepository.getInstance()
                                                .saveTests(configData.getTestList(), language);
                                        // The version is recorded only after all four repositories
                                        // were handed their data, and it is tagged with the
                                        // request language.
                                        UserPrefs.getInstance()
                                                .setConfigVersion(new ConfigVersion(newVersion, language));


                                        if (listener != null) {
                                            listener.onSuccess();
                                        }

                                        // Returning here keeps onSuccess from being called a
                                        // second time below.
                                        return;
                                    }
                                }
                            }
                        } else {
                            // A response that fails the isSuccessful() check still ends in onSuccess below;
                            // it is only logged.
                            Log.e(TAG, "Error response received while getting configuration details");
                        }

                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<AppConfigResponse> call, Throwable t) {
                        Log.e(TAG, "Request error while getting configuration details");
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                });
    }

}
