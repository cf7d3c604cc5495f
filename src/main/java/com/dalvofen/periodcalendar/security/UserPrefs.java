/*
 * Keeps the user's profile, cycle settings, reminder flags and account state in memory, backed by
 * the private "user_preferences" SharedPreferences file. The constructor runs the one-time auth
 * migration first, then loads every field through the typed SecurePrefs readers, giving each key
 * its own default. Getters return only the in-memory copies and never re-read the file. Each
 * setter updates its field and at once writes the value through SecurePrefs.encryptEntry and a
 * synchronous commit, so memory and file match only while all writes go through these setters.
 * updateFromAuth and clearUserData are bulk updates built from the single setters.
 */
package com.dalvofen.periodcalendar.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;

import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.model.AppUser;
import com.dalvofen.periodcalendar.model.AuthModel;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.model.config.ConfigVersion;
import com.dalvofen.periodcalendar.util.AbsorbencyUtils;
import com.dalvofen.periodcalendar.util.CryptoUtil;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.google.gson.Gson;

public class UserPrefs {

    /**
     * Created lazily by getInstance; building it performs every preference read below.
     */
    private static volatile UserPrefs instance;

    private String firstName;
    private String lastName;
    /**
     * Holds the value stored under key_10; getDecryptedEmail passes it to CryptoUtil.decrypt on
     * each call.
     */
    private String encryptedEmail;
    private String emailTemp;
    /**
     * Kept with a "Basic " prefix whenever non-empty; see setAuthHeader.
     */
    private String authHeader;
    private boolean startReminderEnabled;
    private int emailStatus;
    /**
     * The boxed duration fields use -1 for unset, and their int getters unbox them.
     */
    private Integer cycleDuration;
    private Integer periodDuration;
    private boolean lastDayReminderEnabled;
    private boolean ovulationReminderEnabled;
    private boolean menstruationReminderEnabled;
    private boolean tamponReminderEnabled;
    private String birthday;
    private String cycleStart;
    private boolean periodStarted;
    private int tamponReminderHours;
    private boolean irregularCyclesIgnored;
    private boolean smartPredictionEnabled;
    private boolean welcomeShown;
    private float lastWeight;
    private String firstDayLastCycle;
    private Integer averageRegularCycleDuration;
    private Integer averageRegularPeriodDuration;
    private String lastTestResultTime;
    private int absorbencyLevel;
    private String selectedNewsCategories;
    private String promoCode;
    private String sessionId;
    private String periodStartTime;
    /**
     * Persisted under key_34 in its string form.
     */
    private AbsorbencyUtils.PopupState protectionSetting;
    private String newsLanguage;
    /**
     * Derived from older flags by migrateAuthStatus on first run, then kept under key_38.
     */
    private AuthStatus authStatus;
    private boolean legacyMigrated;
    private String syncTimestamp;
    /**
     * Persisted as Gson JSON under key_42, not as a single typed value.
     */
    private ConfigVersion configVersion;

    private boolean calendarResetPending;
    private boolean tutorialShown;

    private UserPrefs() {

        Context context = PeriodCalendarApp.getContext();
        SharedPreferences preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        // Migration must run before key_38 is read below, because it may write the derived status
        // there; reading first would load the pre-migration default.
        migrateAuthStatus(preferences);
        firstName = readString(preferences, "key_1", "");
        lastName = readString(preferences, "key_2", "");
        birthday = readString(preferences, "key_3", "");
        // -1 marks an unset duration; getEffectiveCycleDuration returns it unchanged when no
        // average applies.
        cycleDuration = readInteger(preferences, "key_4", -1);
        periodDuration = readInteger(preferences, "key_5", -1);
        firstDayLastCycle = readString(preferences, "key_8", "");
        encryptedEmail = readString(preferences, "key_10", "");
        emailStatus = readInteger(preferences, "key_11", -1);
        emailTemp = readString(preferences, "key_12", "");
        averageRegularCycleDuration = readInteger(preferences, "key_6", -1);
        averageRegularPeriodDuration = readInteger(preferences, "key_7", -1);
        cycleStart = readString(preferences, "key_9", "");
        authHeader = readString(preferences, "key_13", "");
        selectedNewsCategories = readString(preferences, "key_19", "");
        promoCode = readString(preferences, "key_16", "");
        sessionId = readString(preferences, "key_21", "");
        // Start, last-day and menstruation reminders and smart prediction are on when unset; the
        // other flags count as off.
        startReminderEnabled = readBoolean(preferences, "key_22", true);
        lastDayReminderEnabled = readBoolean(preferences, "key_23", true);
        ovulationReminderEnabled = readBoolean(preferences, "key_24", false);
        menstruationReminderEnabled = readBoolean(preferences, "key_25", true);
        tamponReminderEnabled = readBoolean(preferences, "key_27", false);
        tamponReminderHours = readInteger(preferences, "key_28", -1);
        periodStarted = readBoolean(preferences, "key_26", false);
        irregularCyclesIgnored = readBoolean(preferences, "key_29", false);
        smartPredictionEnabled = readBoolean(preferences, "key_30", true);
        welcomeShown = readBoolean(preferences, "key_31", false);
        periodStartTime = readString(preferences, "key_32", "");
        // Stored as the enum's toString and parsed back with fromString, so the two forms must
        // match; a missing key gives NONE.
        protectionSetting = AbsorbencyUtils.PopupState.fromString(readString(preferences, "key_34", AbsorbencyUtils.PopupState.NONE.toString()));
        absorbencyLevel = readInteger(preferences, "key_33", -1);
        // -1 means no weight has been recorded.
        lastWeight = readFloat(preferences, "key_35", -1);
        lastTestResultTime = readString(preferences, "key_36", "");
        newsLanguage = readString(preferences, "key_37", "");
        // Parsed with AuthStatus.toEnum from its stored string; a missing key gives
        // NEED_CONFIRM_LICENSE.
        authStatus = AuthStatus.toEnum(readString(preferences, "key_38", AuthStatus.NEED_CONFIRM_LICENSE.toString()));
        legacyMigrated = readBoolean(preferences, "key_40", false);
        syncTimestamp = readString(preferences, "key_41", "");
        // loadConfigVersion may itself write key_42 while the constructor runs, when no stored
        // JSON yields an object.
        configVersion = loadConfigVersion();
        calendarResetPending = readBoolean(preferences, "key_43", false);
        tutorialShown = readBoolean(preferences, "key_45", false);
    }

    private ConfigVersion loadConfigVersion() {
        Context context = PeriodCalendarApp.getContext();
        SharedPreferences preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        String json = SecurePrefs.getInstance().getString(preferences, "key_42", "");
        Gson gson = new Gson();
        // Gson returns null for an empty string, so a missing key_42 leads to the default
        // ConfigVersion(0, ""), which is then saved under that key.
        ConfigVersion configVersion = gson.fromJson(json, ConfigVersion.class);
        if (configVersion == null) {
            configVersion = new ConfigVersion(0, "");
            saveConfigVersion(configVersion);
        }
        return configVersion;
    }

    private float readFloat(SharedPreferences preferences, String key, float defaultValue) {
        // Each typed reader delegates to SecurePrefs, passing through the caller's preferences
        // object and default value.
        return SecurePrefs.getInstance().getFloat(preferences, key, defaultValue);
    }

    public static synchronized UserPrefs getInstance() {
        // Synchronized, so two threads cannot both run the constructor; the volatile field
        // publishes the finished instance.
        if (instance == null) {
            instance = new UserPrefs();
        }
        return instance;
    }

    private Integer readInteger(SharedPreferences sharedPreferences, String key, Integer defaultValue) {
        return SecurePrefs.getInstance().getInt(sharedPreferences, key, defaultValue);
    }

    private String readString(SharedPreferences sharedPreferences, String key, String defaultValue) {
        return SecurePrefs.getInstance().getString(sharedPreferences, key, defaultValue);
    }

    // One-time derivation of the auth status from the older stored flags
    private void migrateAuthStatus(SharedPreferences sharedPreferences) {
        // key_44 is the migration marker: -1 means the migration has not run, and the final
        // saveInt writes 1 so later constructions skip this block.
        int status = readInteger(sharedPreferences, "key_44", -1);
        if (status == -1) {
            AuthStatus authStatus = AuthStatus.NEED_CONFIRM_LICENSE;
            // Later checks override earlier ones: the guest flag beats the registered flag, and a
            // stored email and token beat both.
            boolean registered = readBoolean(sharedPreferences, "key_14", false);
            if (registered) {
                authStatus = AuthStatus.NEED_WELCOME_PASSED;
            }
            boolean guest = readBoolean(sharedPreferences, "key_18", false);
            if (guest) {
                authStatus = AuthStatus.NONE;
            }
            String email = readString(sharedPreferences, "key_10", "");
            String token = readString(sharedPreferences, "key_13", "");
            int emailStatus = readInteger(sharedPreferences, "key_11", -1);
            int emailServer = readInteger(sharedPreferences, "key_20", -1);
            // When email and token are both set, key_20 decides if it is 0 or 1. Otherwise key_11
            // does: with key_20 unset (-1), key_11 equal to 1 gives REGISTERED, and key_11 equal
            // to -1 gives NEED_EMAIL_CONFIRM.
            if (!email.isEmpty() && !token.isEmpty()) {
                if (emailServer == 0) {
                    authStatus = AuthStatus.NEED_PARENT_CONFIRM;
                } else if (emailServer == 1) {
                    authStatus = AuthStatus.REGISTERED;
                } else if (emailStatus == 1) {
                    authStatus = AuthStatus.REGISTERED;
                } else {
                    authStatus = AuthStatus.NEED_EMAIL_CONFIRM;
                }
            } else if (email.isEmpty() && !token.isEmpty()) {
                authStatus = AuthStatus.GUEST;
            }
            // setAuthStatus updates the field and key_38, which the constructor then reads again.
            setAuthStatus(authStatus);
            saveInt("key_44", 1);
        }
    }

    private void writePreference(SharedPreferences sharedPreferences, Pair<String, String> entry) {
        // Null preferences or a null entry mean nothing is written and the old stored value stays.
        if (sharedPreferences == null || entry == null) {
            return;
        }
        // commit writes before returning, unlike apply, so the value is on disk once the setter
        // returns.
        sharedPreferences.edit().putString(entry.first, entry.second).commit();
    }

    private void saveFloat(String key, float value) {
        Context context = PeriodCalendarApp.getContext();
        SharedPreferences preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        // Numbers and booleans are written as strings, so 28 becomes "28" and true becomes "true".
        // Each save fetches the preferences from the application context again.
        Pair<String, String> entry = SecurePrefs.getInstance().encryptEntry(key, String.valueOf(value));
        writePreference(preferences, entry);
    }

    private void saveInt(String key, int value) {
        Context context = PeriodCalendarApp.getContext();
        SharedPreferences preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        Pair<String, String> entry = SecurePrefs.getInstance().encryptEntry(key, String.valueOf(value));
        writePreference(preferences, entry);
    }

    private void saveString(String key, String value) {
        Context context = PeriodCalendarApp.getContext();
        SharedPreferences preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        Pair<String, String> entry = SecurePrefs.getInstance().encryptEntry(key, value);
        writePreference(preferences, entry);
    }

    private void saveBoolean(String key, boolean value) {
        Context context = PeriodCalendarApp.getContext();
        SharedPreferences preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        Pair<String, String> entry = SecurePrefs.getInstance().encryptEntry(key, String.valueOf(value));
        writePreference(preferences, entry);
    }

    private boolean readBoolean(SharedPreferences sharedPreferences, String key, boolean defaultValue) {
        return SecurePrefs.getInstance().getBoolean(sharedPreferences, key, defaultValue);
    }

    private void saveConfigVersion(ConfigVersion configVersion) {
        Context context = PeriodCalendarApp.getContext();
        SharedPreferences preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // Serialised to JSON so the whole object fits in one string entry.
        String json = gson.toJson(configVersion);
        Pair<String, String> entry = SecurePrefs.getInstance().encryptEntry("key_42", json);
        writePreference(preferences, entry);
    }

    public boolean isPeriodStarted() {
        return periodStarted;
    }

    public boolean isIrregularCyclesIgnored() {
        return irregularCyclesIgnored;
    }

    public boolean isSmartPredictionEnabled() {
        return smartPredictionEnabled;
    }

    public String getPeriodStartTime() {
        return periodStartTime;
    }

    public String getSyncTimestamp() {
        return syncTimestamp;
    }

    public int getAbsorbencyLevel() {
        return absorbencyLevel;
    }

    public AbsorbencyUtils.PopupState getProtectionSetting() {
        return protectionSetting;
    }

    public AuthStatus getAuthStatus() {
        return authStatus;
    }

    public String getNewsLanguage() {
        return newsLanguage;
    }

    public boolean isCalendarResetPending() {
        return calendarResetPending;
    }

    public boolean isTutorialShown() {
        return tutorialShown;
    }

    public ConfigVersion getConfigVersion() {
        return configVersion;
    }

    public void setLastWeight(float lastWeight) {
        this.lastWeight = lastWeight;
        saveFloat("key_35", this.lastWeight);
    }

    public void setEmailStatus(int emailStatus) {
        this.emailStatus = emailStatus;
        saveInt("key_11", this.emailStatus);
    }

    public void setProtectionSetting(AbsorbencyUtils.PopupState protectionSetting) {
        this.protectionSetting = protectionSetting;
        // protectionSetting must not be null, since its toString is what gets stored.
        saveString("key_34", protectionSetting.toString());
    }

    public void updateFromAuth(AuthModel authModel) {
        String authHeader = authModel.getAuthToken();
        // A missing token is stored as empty, not null; setAuthHeader adds the Basic prefix only
        // to non-empty values.
        setAuthHeader(authHeader != null ? authHeader : "");
        AppUser appUser = authModel.getAppUser();
        if (appUser != null) {
            // Only non-empty strings and positive durations overwrite stored values, so a sparse
            // AuthModel does not erase local data.
            if (appUser.getFirstName() != null && !appUser.getFirstName().isEmpty()) {
                this.setFirstName(appUser.getFirstName());
            }
            if (appUser.getLastName() != null && !appUser.getLastName().isEmpty()) {
                this.setLastName(appUser.getLastName());
            }
            if (appUser.getEmail() != null && !appUser.getEmail().isEmpty()) {
                this.setEncryptedEmail(appUser.getEmail());
            }
            // The email status is taken unconditionally, even when the user has
            // no other new data.
            this.setEmailStatus(appUser.getEmailStatus());
            if (appUser.getEmailTemp() != null && !appUser.getEmailTemp().isEmpty()) {
                this.setEmailTemp(appUser.getEmailTemp());
            }
            if (appUser.getBirthday() != null && !appUser.getBirthday().isEmpty()) {
                this.setBirthday(appUser.getBirthday());
            }
            if (appUser.getFirstDayLastCycle() != null && !appUser.getFirstDayLastCycle().isEmpty()) {
                this.setFirstDayLastCycle(appUser.getFirstDayLastCycle());
            }
            // The duration getters return primitives compared with 0: 28 overwrites the stored
            // value, while 0 or -1 keeps it.
            if (appUser.getCycleDuration() > 0) {
                this.setCycleDuration(appUser.getCycleDuration());
            }
            if (appUser.getPeriodDuration() > 0) {
                this.setPeriodDuration(appUser.getPeriodDuration());
            }
        }
    }

    public void setAuthStatus(AuthStatus authStatus) {
        this.authStatus = authStatus;
        // authStatus must not be null, since its toString is stored under key_38.
        saveString("key_38", this.authStatus.toString());
    }

    public void setConfigVersion(ConfigVersion configVersion) {
        this.configVersion = configVersion;
        // Replaces the whole JSON stored for key_42.
        saveConfigVersion(configVersion);
    }

    public void setAuthHeader(String authHeader) {
        if (authHeader != null && !authHeader.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            // "abc" is stored as "Basic abc", while "Basic abc" is kept as is, so calling this
            // twice does not double the prefix.
            if (!authHeader.startsWith("Basic ")) {
                builder.append("Basic ");
            }
            builder.append(authHeader);
            this.authHeader = builder.toString();
        } else {
            // Null or empty values skip the prefix and are stored unchanged.
            this.authHeader = authHeader;
        }
        saveString("key_13", this.authHeader);
    }

    public void setStartReminderEnabled(boolean startReminderEnabled) {
        this.startReminderEnabled = startReminderEnabled;
        saveBoolean("key_22", this.startReminderEnabled);
    }

    public String getAuthHeader() {
        return authHeader;
    }

    public void setCycleDuration(int cycleDuration) {
        this.cycleDuration = cycleDuration;
        saveInt("key_4", cycleDuration);
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
        saveString("key_1", firstName);
    }

    public void setTamponReminderEnabled(boolean tamponReminderEnabled) {
        this.tamponReminderEnabled = tamponReminderEnabled;
        saveBoolean("key_27", this.tamponReminderEnabled);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
        saveString("key_2", lastName);
    }

    public void setLastDayReminderEnabled(boolean lastDayReminderEnabled) {
        this.lastDayReminderEnabled = lastDayReminderEnabled;
        saveBoolean("key_23", this.lastDayReminderEnabled);
    }

    public void setPeriodDuration(int periodDuration) {
        this.periodDuration = periodDuration;
        saveInt("key_5", this.periodDuration);
    }

    public String getLastName() {
        return lastName;
    }

    public void setEncryptedEmail(String encryptedEmail) {
        this.encryptedEmail = encryptedEmail;
        saveString("key_10", encryptedEmail);
    }

    public void setOvulationReminderEnabled(boolean ovulationReminderEnabled) {
        this.ovulationReminderEnabled = ovulationReminderEnabled;
        saveBoolean("key_24", this.ovulationReminderEnabled);
    }

    public void setAverageRegularCycleDuration(int averageRegularCycleDuration) {
        this.averageRegularCycleDuration = averageRegularCycleDuration;
        saveInt("key_6", this.averageRegularCycleDuration);
    }

    public void setEmailTemp(String emailTemp) {
        this.emailTemp = emailTemp;
        saveString("key_12", this.emailTemp);
    }

    public void setMenstruationReminderEnabled(boolean menstruationReminderEnabled) {
        this.menstruationReminderEnabled = menstruationReminderEnabled;
        saveBoolean("key_25", this.menstruationReminderEnabled);
    }

    public void setAverageRegularPeriodDuration(int averageRegularPeriodDuration) {
        this.averageRegularPeriodDuration = averageRegularPeriodDuration;
        saveInt("key_7", this.averageRegularPeriodDuration);
    }

    public int getEmailStatus() {
        return emailStatus;
    }

    public void setTamponReminderHours(int tamponReminderHours) {
        this.tamponReminderHours = tamponReminderHours;
        saveInt("key_28", this.tamponReminderHours);
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
        saveString("key_3", birthday);
    }

    /**
     * Ending the period also clears the last test-result time. Any change stamps key_41 with the
     * current UTC ISO time.
     */
    public void setPeriodStarted(boolean periodStarted) {
        this.periodStarted = periodStarted;
        saveBoolean("key_26", this.periodStarted);
        if (!periodStarted) {
            this.setLastTestResultTime("");
        }
        this.setSyncTimestamp(DateUtil.getCurrentIsoTimestampUtc());
    }

    public String getEmailTemp() {
        return emailTemp;
    }

    public void setAbsorbencyLevel(int absorbencyLevel) {
        this.absorbencyLevel = absorbencyLevel;
        saveInt("key_33", this.absorbencyLevel);
    }

    public void setFirstDayLastCycle(String firstDayLastCycle) {
        this.firstDayLastCycle = firstDayLastCycle;
        saveString("key_8", firstDayLastCycle);
    }

    public void setIrregularCyclesIgnored(boolean irregularCyclesIgnored) {
        this.irregularCyclesIgnored = irregularCyclesIgnored;
        saveBoolean("key_29", this.irregularCyclesIgnored);
    }

    public String getBirthday() {
        return birthday;
    }

    public void setCycleStart(String cycleStart) {
        this.cycleStart = cycleStart;
        saveString("key_9", cycleStart);
    }

    public void setSmartPredictionEnabled(boolean smartPredictionEnabled) {
        this.smartPredictionEnabled = smartPredictionEnabled;
        saveBoolean("key_30", this.smartPredictionEnabled);
    }

    public int getCycleDuration() {
        // Unboxes the Integer field; it is -1 when never set or after clearUserData.
        return cycleDuration;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        // Stored under key_21; this instance field is separate from the static sessionId in
        // TestManager.
        saveString("key_21", sessionId);
    }

    public void setCalendarResetPending(boolean calendarResetPending) {
        this.calendarResetPending = calendarResetPending;
        saveBoolean("key_43", this.calendarResetPending);
    }

    public int getPeriodDuration() {
        return periodDuration;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
        saveString("key_16", this.promoCode);
    }

    public void setTutorialShown(boolean tutorialShown) {
        this.tutorialShown = tutorialShown;
        saveBoolean("key_45", this.tutorialShown);
    }

    /**
     * The regular-cycle average wins only when smart prediction is on and the average is
     * positive. For example, with smart prediction on, averageRegularCycleDuration 30 and
     * cycleDuration 28, this returns 30. With averageRegularCycleDuration -1 it returns 28, and it
     * returns -1 if neither was ever set.
     */
    public int getEffectiveCycleDuration() {
        return averageRegularCycleDuration > 0 && isSmartPredictionEnabled() ? averageRegularCycleDuration : getCycleDuration();
    }

    public void setSelectedNewsCategories(String selectedNewsCategories) {
        this.selectedNewsCategories = selectedNewsCategories;
        saveString("key_19", selectedNewsCategories);
    }

    /**
     * Same rule as the cycle duration: with smart prediction on, averageRegularPeriodDuration 6
     * and periodDuration 5, this returns 6, otherwise 5.
     */
    public int getEffectivePeriodDuration() {
        return averageRegularPeriodDuration > 0 && isSmartPredictionEnabled() ? averageRegularPeriodDuration : getPeriodDuration();
    }

    public void setLastTestResultTime(String lastTestResultTime) {
        this.lastTestResultTime = lastTestResultTime;
        saveString("key_36", lastTestResultTime);
    }

    public String getFirstDayLastCycle() {
        return firstDayLastCycle;
    }

    public void setPeriodStartTime(String periodStartTime) {
        this.periodStartTime = periodStartTime;
        saveString("key_32", periodStartTime);
    }

    public String getCycleStart() {
        return cycleStart.isEmpty() ? "" : cycleStart;
    }

    public void setSyncTimestamp(String syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
        saveString("key_41", this.syncTimestamp);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setNewsLanguage(String newsLanguage) {
        this.newsLanguage = newsLanguage;
        saveString("key_37", newsLanguage);
    }

    /**
     * Resets profile and account fields to their unset values (-1 or empty) and the auth status to
     * NONE. Reminders, period start time, last test-result time, smart prediction, period state,
     * session id, promo code, news language and the config version are left unchanged.
     */
    public void clearUserData() {
        // Each setter commits on its own, so the file is updated one key at a time in this order.
        setFirstName("");
        setLastName("");
        setBirthday("");
        // -1 matches the constructor default for unset durations. The averages are not cleared, so
        // with smart prediction on and a positive average, getEffectiveCycleDuration still returns
        // that average; otherwise it returns -1.
        setCycleDuration(-1);
        setPeriodDuration(-1);
        setFirstDayLastCycle("");
        setEncryptedEmail("");
        setEmailTemp("");
        setEmailStatus(-1);
        // An empty string is stored as is, with no Basic prefix.
        setAuthHeader("");
        setSelectedNewsCategories("");
        // This writes key_38 directly and leaves key_44 untouched, so the migration does not run
        // again on the next construction.
        setAuthStatus(AuthStatus.NONE);
        setProtectionSetting(AbsorbencyUtils.PopupState.NONE);
        // An empty string, the same as the constructor default for key_41.
        setSyncTimestamp("");
        setTutorialShown(false);
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getSelectedNewsCategories() {
        return selectedNewsCategories;
    }

    public boolean isStartReminderEnabled() {
        return startReminderEnabled;
    }

    public boolean isTamponReminderEnabled() {
        return tamponReminderEnabled;
    }

    public int getTamponReminderHours() {
        return tamponReminderHours;
    }

    public float getLastWeight() {
        return lastWeight;
    }

    public String getLastTestResultTime() {
        return lastTestResultTime;
    }

    public boolean isLastDayReminderEnabled() {
        return lastDayReminderEnabled;
    }

    public boolean isOvulationReminderEnabled() {
        return ovulationReminderEnabled;
    }

    public boolean isMenstruationReminderEnabled() {
        return menstruationReminderEnabled;
    }

    public String getDecryptedEmail() {
        // Decrypts on every call; the field and key_10 keep the stored form.
        return CryptoUtil.decrypt(encryptedEmail);
    }
}
