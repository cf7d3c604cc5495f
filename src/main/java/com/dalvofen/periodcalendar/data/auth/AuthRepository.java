/*
 * Singleton that runs account operations against the API service and stores what the server
 * returns in UserPrefs: guest and full registration, login, e-mail confirmation, profile fetch and
 * user update. Some calls are enqueued through Retrofit, while login and e-mail confirmation run
 * blocking calls inside AsyncTasks. Results go to listener fields set beforehand through the
 * setters. The two tasks copy their listener when they start, so the listener must be set before
 * the call. Onboarding values are kept in fields and mirrored to UserPrefs, and registerUser falls
 * back to the stored prefs for any field that is still unset.
 */
package com.dalvofen.periodcalendar.data.auth;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.api.APIError;
import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.api.ApiResult;
import com.dalvofen.periodcalendar.api.ErrorUtils;
import com.dalvofen.periodcalendar.data.config.ConfigManager;
import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.data.product.ProductRepository;
import com.dalvofen.periodcalendar.data.test.TestRepository;
import com.dalvofen.periodcalendar.model.AppUser;
import com.dalvofen.periodcalendar.model.AuthModel;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.service.SyncService;
import com.dalvofen.periodcalendar.util.AbsorbencyUtils.PopupState;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.dalvofen.periodcalendar.util.NetworkUtils;

import java.io.IOException;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthRepository implements AuthContract {

    private static AuthRepository instance = null;

    /**
     * Null or empty counts as unset: registerUser then sends the birthday from prefs. getAge and
     * registerAsGuest read this field directly.
     */
    private String birthDate;


    /**
     * -1 marks an unset duration; registerUser then sends the value stored in prefs instead.
     */
    private int periodDuration = -1;
    private int cycleDuration = -1;
    /**
     * Null or empty counts as unset, with the same prefs fallback in registerUser.
     */
    private String firstDayLastCycle;



    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    private boolean pendingSync = false;
    private boolean guestMode = false;

    /**
     * Held so cancelRegistration can cancel it; only registerUser assigns it.
     */
    private Call<AuthModel> pendingCall;
    /**
     * At most one confirmation task is kept; confirmEmail cancels the previous one before
     * replacing it.
     */
    private EmailConfirmTask emailConfirmTask;

    private LoginTask loginTask;


    /**
     * These listeners are read when a result is delivered, except by the login and e-mail tasks,
     * which copy theirs at start. A null listener at delivery time means the result is dropped.
     */
    private ProfileCallback profileCallback;
    private AuthCallback authCallback;
    private LoginCallback loginCallback;
    private UpdateListener updateListener;
    private RegisterCallback registerCallback;



    /**
     * The application context, so this long-lived singleton does not hold an Activity.
     */
    private final Context context = PeriodCalendarApp.getContext();


    private AuthRepository() {}

    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    public static AuthRepository getInstance() {
        if (instance == null) {
            instance = new AuthRepository();
        }
        return instance;
    }

    /**
     * Only registerUser's failures are reported this way; a null error means nothing was parsed
     * from a response.
     */
    private void notifyError(APIError error) {
        if (registerCallback != null) registerCallback.onError(error);
    }

    /**
     * For GUEST, projected calendar days are regenerated before the listener is told, so the
     * listener runs after the projections exist.
     */
    private void notifyUserType(UserType type) {
        if (type == UserType.GUEST) {
            CalendarRepository.getInstance().generateProjectedDays();
        }
        if (registerCallback != null) registerCallback.onUserType(type);
    }

    /**
     * The callback may be null (see refreshProfile). Every outcome with a callback ends in exactly
     * one onProfileLoaded or onProfileLoadFailed.
     */
    private void fetchProfile(final ProfileCallback callback) {
        // When offline, the request fails at once without calling the API.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (callback!=null) callback.onProfileLoadFailed();
            return;
        }

        final UserPrefs prefs = UserPrefs.getInstance();

        Api.getApiService()
                .getProfile()
                .enqueue(new Callback<AppUser>() {
                    @Override
                    public void onResponse(Call<AppUser> call, Response<AppUser> response) {
                        if (response.isSuccessful()) {
                            // The profile endpoint returns an AppUser, so it is wrapped in an
                            // AuthModel and given the currently stored auth header as its token
                            // before updateFromAuth writes the whole model.
                            AuthModel authResponse = new AuthModel(response.body());
                            authResponse.setAuthToken(UserPrefs.getInstance().getAuthHeader());
                            prefs.updateFromAuth(authResponse);
                            if (callback!=null) callback.onProfileLoaded();
                        } else {
                            if (callback!=null) callback.onProfileLoadFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<AppUser> call, Throwable t) {
                        if (callback!=null) callback.onProfileLoadFailed();
                    }
                });
    }


    /**
     * Offline and failure fallback: stores an empty AuthModel with no server account, then reports
     * GUEST, which also regenerates projected days.
     */
    private void loginAsGuest() {
        UserPrefs.getInstance().updateFromAuth(new AuthModel());
        notifyUserType(UserType.GUEST);
    }

    private void notifyUpdateSuccess() {
        if (updateListener != null) updateListener.onSuccess();
    }

    private void notifyUpdateFailure() {
        if (updateListener != null) updateListener.onFailure();
    }

    /**
     * Each of these setters updates both the field and prefs, so registerUser sees the value
     * through either path.
     */
    public void setCycleDuration(int cycleDuration) {
        this.cycleDuration = cycleDuration;
        UserPrefs.getInstance().setCycleDuration(cycleDuration);
    }

    public void setAuthCallback(AuthCallback callback) {
        this.authCallback = callback;
    }

    public void setProfileCallback(ProfileCallback callback) {
        this.profileCallback = callback;
    }

    public void setLoginCallback(LoginCallback callback) {
        this.loginCallback = callback;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Unlike registerAsGuest, this reports to the callback it is given, sends the birthday from
     * prefs, and calls onUserType directly, so projected days are not regenerated. Every failure,
     * including being offline, arrives as onError(null), with no local guest fallback.
     */
    public void registerGuest(final RegisterCallback callback) {
        if (NetworkUtils.isNetworkAvailable()) {
            UserPrefs prefs = UserPrefs.getInstance();
            // ANDROID_ID is sent as the device identifier, together with the platform name, model
            // and OS release.
            String deviceUDID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String promoCode = prefs.getPromoCode();

            Call<AuthModel> call = Api.getApiService()
                    .registrationGuest(prefs.getBirthday(), promoCode, deviceUDID,
                            "android", Build.MODEL, Build.VERSION.RELEASE);

            call.enqueue(new Callback<AuthModel>() {
                @Override
                public void onResponse(Call<AuthModel> call, Response<AuthModel> response) {
                    if (response.isSuccessful()) {
                        AuthModel authResponse = response.body();
                        UserPrefs.getInstance().updateFromAuth(authResponse);
                        if (callback != null) callback.onUserType(UserType.GUEST);
                    }else{
                        if (callback != null) callback.onError(null);
                    }
                }

                @Override
                public void onFailure(Call<AuthModel> call, Throwable t) {
                    if (callback != null) callback.onError(null);
                }
            });
        }else {
            if (callback != null) callback.onError(null);
        }

    }

    public void setBirthDate(String birthday) {
        this.birthDate = birthday;
        UserPrefs.getInstance().setBirthday(birthday);
    }

    public void setFirstDayLastCycle(String firstDayLastCycle) {
        this.firstDayLastCycle = firstDayLastCycle;
        UserPrefs.getInstance().setFirstDayLastCycle(firstDayLastCycle);
    }

    public void setGuestMode(boolean guestMode) {
        this.guestMode = guestMode;
    }

    /**
     * Counts years from the field only, so it reflects only setBirthDate calls made on this
     * instance.
     */
    public int getAge() { return DateUtil.yearsSince(birthDate);
    }

    public void setPeriodDuration(int periodDuration) {
        this.periodDuration = periodDuration;
        UserPrefs.getInstance().setPeriodDuration(periodDuration);
    }


    public void setPendingSync(boolean value) {
        this.pendingSync = value;
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    /**
     * Offline, the error is reported at once. Otherwise any earlier task is cancelled and a new
     * one starts, holding the authCallback that is current now. A cancelled AsyncTask skips
     * onPostExecute, so only the newest task reports a result, though an older task's background
     * work may already have run.
     */
    public void confirmEmail(String code) {
        if(NetworkUtils.isNetworkAvailable()) {

            if (emailConfirmTask != null)
                emailConfirmTask.cancel(true);

            emailConfirmTask = new EmailConfirmTask(authCallback, code);
            emailConfirmTask.execute();
        }else{
            if (authCallback != null) authCallback.onError(null);
        }
    }

    /**
     * A static nested task, so it holds only the callback and code it was given, not the
     * repository.
     */
    private static class EmailConfirmTask extends AsyncTask<Void, Void, ApiResult> {
        /**
         * Starts as LOGIN and switches to CHANGE in doInBackground. onPostExecute reads it on the
         * main thread after the background work has finished.
         */
        private LoginMode loginMode = LoginMode.LOGIN;


        private String code;
        private AuthCallback callback;

        public EmailConfirmTask(AuthCallback callback, String code) {
            this.callback = callback;
            this.code = code;
        }


        @Override
        protected ApiResult doInBackground(Void... params) {
            // status is set to 0 only at the end of the success path. A non-success response fills
            // only error, and an IOException fills neither.
            ApiResult result = new ApiResult();
            try {
                Response<Void> response = Api.getApiService().confirmEmail(code).execute();
                if (!response.isSuccessful()) {
                    result.error = ErrorUtils.parseError(response);
                    return result;
                }

                UserPrefs prefs = UserPrefs.getInstance();
                // Captured before any of the writes below, because the registration branch resets
                // the flag to false at its end.
                boolean tutorialShown = prefs.isTutorialShown();
                // The status is set before the e-mail check, so both branches leave the user
                // marked REGISTERED.
                prefs.setAuthStatus(AuthStatus.REGISTERED);

                // A pending e-mail change is confirmed; otherwise this is a new registration
                if (prefs.getEmailTemp() != null &&
                        !prefs.getEmailTemp().isEmpty() &&
                        !(prefs.getEmailTemp().equals("0"))) {
                    prefs.setEncryptedEmail(prefs.getEmailTemp());
                    // Clearing the value to an empty string makes the next confirmation take the
                    // registration branch.
                    prefs.setEmailTemp("");
                    loginMode = LoginMode.CHANGE;
                } else {
                    // If the tutorial flag is false, local calendar days, test history, product
                    // stars and the protection popup state are cleared before the remote calendar
                    // sync and the sync requests below.
                    if (!tutorialShown) {
                        CalendarRepository.getInstance().clearLocalDays();
                        TestRepository.getInstance().clearHistory();
                        ProductRepository.getInstance().resetStars();
                        UserPrefs.getInstance().setProtectionSetting(PopupState.NONE);
                    }
                    CalendarRepository.getInstance().syncFromRemote();
                    SyncService.requestTestResponseSync(false);
                    SyncService.requestProductStarSync();

                    // Reset after every registration confirmation, whatever its earlier value was.
                    prefs.setTutorialShown(false);
                }
                result.status = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            // The configuration is fetched before the caller hears of success, and both outcomes
            // report the same mode, so a failed config fetch does not block confirmation.
            if (result.status == 0) {
                ConfigManager.getInstance().fetchConfig(new ConfigManager.ConfigListener() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) callback.onModeSelected(loginMode);
                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) callback.onModeSelected(loginMode);
                    }
                });
            } else {
                // error is null when an IOException occurred, because nothing was parsed.
                if (callback != null) callback.onError(result.error);
            }
        }
    }

    /**
     * Offline, this reports onError(null) without starting a task.
     */
    public void login(String email, String password, boolean syncCalendar) {

        if(!NetworkUtils.isNetworkAvailable()){
            if (loginCallback != null)loginCallback.onError(null);
            return;
        }

        // Same single-task rule as confirmEmail. The task keeps the loginCallback that is current
        // now.
        if (loginTask != null)
            loginTask.cancel(true);

        loginTask = new LoginTask(loginCallback, email, password, syncCalendar);
        loginTask.execute();
    }

    /**
     * A static task holding a copy of the listener. status 0 leads to onSuccess, 1 to
     * onNeedsChange, and any other value to onError.
     */
    private static class LoginTask extends AsyncTask<Void, Void, ApiResult> {


        private String email;
        private String password;
        private LoginCallback callback;
        private boolean syncCalendar;

        public LoginTask(LoginCallback callback, String email, String password, boolean syncCalendar) {
            this.email = email;
            this.password = password;
            this.callback = callback;
            this.syncCalendar = syncCalendar;
        }

        @Override
        protected ApiResult doInBackground(Void... params) {

            // The device id is read on the worker thread, through the application context.
            String deviceUDID = Settings.Secure.getString(
                    PeriodCalendarApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            ApiResult result = new ApiResult();
            try {
                Response<AuthModel> response = Api.getApiService()
                        .auth(email, password, deviceUDID,
                                "android", Build.MODEL, Build.VERSION.RELEASE)
                        .execute();
                if (!response.isSuccessful()) {
                    result.error = ErrorUtils.parseError(response);
                    return result;
                }

                // Auth data is stored before the e-mail status is checked, so the needs-change
                // outcome still leaves the new session in prefs.
                UserPrefs.getInstance().updateFromAuth(response.body());
                // status: 0 - success, 1 - account needs a change, -1 - calendar sync failed
                if (UserPrefs.getInstance().getEmailStatus() == AppUser.CONFIRMED) {
                    // Runs synchronously on the worker thread. syncFirstTest runs only after the
                    // calendar sync reports success.
                    boolean isSuccess = ConfigManager.getInstance().syncCalendar(syncCalendar);
                    if (isSuccess) {
                        result.status = 0;
                        TestRepository.getInstance().syncFirstTest();
                    }else{
                        result.status = -1;
                    }
                }else{
                    // An unconfirmed e-mail skips the calendar and first-test sync completely.
                    result.status = 1;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            // As in e-mail confirmation, the config fetch comes first, and success is reported
            // whether or not it worked.
            if (result.status == 0) {
                ConfigManager.getInstance().fetchConfig(new ConfigManager.ConfigListener() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) callback.onSuccess();
                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) callback.onSuccess();
                    }
                });
            }else if(result.status == 1){
                if (callback != null) callback.onNeedsChange();

            }else {
                // This covers the calendar-sync failure (-1) too. That path never sets error, so
                // the callback receives whatever error the result already holds.
                if (callback != null) callback.onError(result.error);
            }
        }
    }

    /**
     * The instance's duration fields are not updated here; only prefs change, and only after the
     * server accepts the update.
     */
    public void updateUser(final String firstName, final String lastName,
                           final int cycleLength, final int periodLength) {
        if (!NetworkUtils.isNetworkAvailable()) {
            notifyUpdateFailure();
            return;
        }



        // -1 becomes null in the request. For example, updateUser("A", "B", 28, -1) sends cycle 28
        // with no period, and on success only the stored cycle changes.
        Integer sentCycle = cycleLength == -1 ? null : cycleLength;
        Integer sentPeriod = periodLength == -1 ? null : periodLength;
        Call<Void> call = Api.getApiService().userUpdate(firstName, lastName, sentCycle, sentPeriod);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    UserPrefs prefs = UserPrefs.getInstance();
                    prefs.setFirstName(firstName);
                    prefs.setLastName(lastName);
                    // On success, prefs get the sent durations. -1 keeps the stored one, as the
                    // server keeps its own.
                    if (cycleLength != -1) {
                        prefs.setCycleDuration(cycleLength);
                    }
                    if (periodLength != -1) {
                        prefs.setPeriodDuration(periodLength);
                    }
                    notifyUpdateSuccess();
                } else {
                    notifyUpdateFailure();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                notifyUpdateFailure();
            }
        });
    }

    /**
     * No network check is made. Offline failures come back through onFailure as notifyError(null),
     * and results go to registerCallback as it is at delivery time.
     */
    public void registerUser(final String firstName, final String lastName,
                             final String email, final String password) {

        UserPrefs prefs = UserPrefs.getInstance();

        String deviceUDID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String promoCode = prefs.getPromoCode();

        // Each value sent comes from the field unless it is unset. For example, with cycleDuration
        // at -1 and 28 in prefs, 28 is sent.
        String sentBirthDate = (birthDate == null || birthDate.isEmpty()) ? prefs.getBirthday() : birthDate;

        int sentCycleDuration = (cycleDuration == -1) ? prefs.getCycleDuration() : cycleDuration;
        int sentPeriodDuration = (periodDuration == -1) ? prefs.getPeriodDuration() : periodDuration;
        String sentFirstDayLastCycle = (firstDayLastCycle == null || firstDayLastCycle.isEmpty()) ? prefs.getFirstDayLastCycle() : firstDayLastCycle;

        // Besides the form data, the request carries today's date formatted by DateUtil and the
        // current UTC ISO timestamp.
        pendingCall = Api.getApiService()
                .registrationUser( firstName, lastName, email, password,
                                   sentCycleDuration, sentFirstDayLastCycle, sentPeriodDuration,
                        DateUtil.formatCalendar(Calendar.getInstance()),
                        sentBirthDate, promoCode, DateUtil.getCurrentIsoTimestampUtc(),
                        deviceUDID,
                        "android", Build.MODEL, Build.VERSION.RELEASE
                );

        pendingCall.enqueue(new Callback<AuthModel>() {
            @Override
            public void onResponse(Call<AuthModel> call, Response<AuthModel> response) {
                if (response.isSuccessful()) {
                    UserPrefs.getInstance().updateFromAuth(response.body());
                    // Unlike the guest path, REGISTERED_USER does not regenerate projected days.
                    notifyUserType(UserType.REGISTERED_USER);
                } else {
                    // The parsed server error is forwarded. Transport failures below send null
                    // instead.
                    APIError error = ErrorUtils.parseError(response);
                    notifyError(error);
                }
            }

            @Override
            public void onFailure(Call<AuthModel> call, Throwable t) {
                notifyError(null);
            }
        });
    }

    public void setRegisterCallback(RegisterCallback callback) {
        this.registerCallback = callback;
    }

    /**
     * loadProfile reports to the current profileCallback, while refreshProfile runs with no listener.
     */
    public void loadProfile() { fetchProfile(profileCallback);
    }

    /**
     * Updates prefs from the server and discards the outcome.
     */
    public void refreshProfile() { fetchProfile(null);
    }

    public void clearProfileCallback(){
        this.profileCallback = null;
    }
    public void clearUpdateListener(){
        this.updateListener = null;
    }

    /**
     * Never reports an error. Being offline, a non-success response or a transport failure all
     * fall back to a local guest. This sends the birthDate field, which is null if setBirthDate
     * was never called, whereas registerGuest reads prefs.
     */
    public void registerAsGuest() {

        if (!NetworkUtils.isNetworkAvailable()) {
            loginAsGuest();
            return;
        }

        UserPrefs prefs = UserPrefs.getInstance();
        String deviceUDID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String promoCode = prefs.getPromoCode();

        Api.getApiService()
                .registrationGuest(birthDate, promoCode, deviceUDID,
                        "android", Build.MODEL, Build.VERSION.RELEASE)
                .enqueue(new Callback<AuthModel>() {
                    @Override
                    public void onResponse(Call<AuthModel> call, Response<AuthModel> response) {
                        if (response.isSuccessful()) {
                            AuthModel authResponse = response.body();
                            UserPrefs.getInstance().updateFromAuth(authResponse);
                            // The config is fetched before GUEST is reported, and both config
                            // outcomes report the same thing.
                            ConfigManager.getInstance().fetchConfig(new ConfigManager.ConfigListener() {
                                @Override
                                public void onSuccess() {
                                    notifyUserType(UserType.GUEST);
                                }

                                @Override
                                public void onFailure() {
                                    notifyUserType(UserType.GUEST);
                                }
                            });
                        } else {
                            loginAsGuest();
                        }
                    }

                    @Override
                    public void onFailure(Call<AuthModel> call, Throwable t) {
                        loginAsGuest();
                    }
                });
    }

    public boolean isGuestMode() {
        return guestMode;
    }

    /**
     * The callback is cleared before cancelling, so the onFailure that Retrofit delivers for a
     * cancelled call finds no listener. Only registerUser's call is held in pendingCall.
     */
    public void cancelRegistration() {
        this.registerCallback = null;
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
    }

    /**
     * The running task keeps its own listener copy, but cancel(true) makes AsyncTask skip
     * onPostExecute, so nothing is delivered. Clearing the field keeps a later login from picking
     * up the old listener.
     */
    public void cancelLogin() {
        this.loginCallback = null;
        if (loginTask != null) {
            loginTask.cancel(true);
        }
    }

    /**
     * Same pattern as cancelLogin: the cancelled task delivers nothing, and the next confirmEmail
     * starts with no listener unless one is set again.
     */
    public void cancelEmailConfirm() {
        this.authCallback = null;
        if (emailConfirmTask != null) {
            emailConfirmTask.cancel(true);
        }
    }
}
