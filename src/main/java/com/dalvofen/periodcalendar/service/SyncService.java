package com.dalvofen.periodcalendar.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.data.product.ProductRepository;
import com.dalvofen.periodcalendar.data.test.TestRepository;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.model.BatchStar;
import com.dalvofen.periodcalendar.model.test.TestHistoryBuffer;
import com.dalvofen.periodcalendar.model.test.TestResult;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SyncService extends IntentService {
    public static final String TAG = SyncService.class.getSimpleName();

    /**
     * These strings route intents in onHandleIntent. An action that matches none of them is
     * silently ignored.
     */
    private static final String ACTION_SYNC_TEST_RESPONSES = "com.dalvofen.periodcalendar.service.action.SYNC_TEST_RESPONSES";
    private static final String ACTION_SYNC_PRODUCT_STARS = "com.dalvofen.periodcalendar.service.action.SYNC_PRODUCT_STARS";
    private static final String ACTION_SYNC_CALENDAR = "com.dalvofen.periodcalendar.service.action.SYNC_CALENDAR";

    public SyncService() {
        super("SyncService");
    }

    /**
     * Starts this service to perform action sync for products star ratings.
     * If the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void requestProductStarSync() {
        // Only registered users queue a star sync. For anyone else the call does nothing.
        if (UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED) {
            Context context = PeriodCalendarApp.getContext();
            Intent intent = new Intent(context, SyncService.class);
            intent.setAction(ACTION_SYNC_PRODUCT_STARS);
            context.startService(intent);
        }
    }

    /**
     * Starts this service to perform action sync test responses.
     * If the service is already performing a task this action will be queued.
     *
     * @param force if false sync data with remote server only if user authenticated;
     *              if true data will be send immediately
     * @see IntentService
     */
    public static void requestTestResponseSync(boolean force) {
        // force skips the registration check, so the upload is queued whatever the auth status is.
        if (UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED || force) {
            Context context = PeriodCalendarApp.getContext();
            Intent intent = new Intent(context, SyncService.class);
            intent.setAction(ACTION_SYNC_TEST_RESPONSES);
            context.startService(intent);
        }
    }

    /**
     * Starts this service to perform action sync calendar.
     * If the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void requestCalendarSync() {
        if (UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED) {
            Context context = PeriodCalendarApp.getContext();
            Intent intent = new Intent(context, SyncService.class);
            intent.setAction(ACTION_SYNC_CALENDAR);
            context.startService(intent);
        }
    }

    private void handleProductStarSync() {
        BatchStar batchObject = ProductRepository.getInstance().buildBatchStar();
        // A null or empty batch means nothing to send, so no request is made.
        if (batchObject == null || batchObject.isEmpty()) {
            return;
        }
        // Local stars are cleared only after a successful upload. A failed upload keeps them for
        // the next request.
        if (ProductRepository.getInstance().uploadStars(batchObject)) {
            ProductRepository.getInstance().clearStarData();
        }
    }

    private void handleCalendarSync() {
        CalendarRepository.getInstance().syncFromRemote();
    }

    /**
     * Each history entry holds a TestResult as JSON. Entries that Gson turns into null are skipped
     * rather than sent.
     */
    private void handleTestResponseSync() {
        List<TestResult> tests = new ArrayList<>();

        List<TestHistoryBuffer> history =
                TestRepository.getInstance().getHistory();

        if (history == null || history.isEmpty()) {
            return;
        }

        for (TestHistoryBuffer buffer : history) {
            TestResult test =
                    new Gson().fromJson(buffer.getTestResponseJson(),
                            TestResult.class);
            if (test != null) {
                tests.add(test);
                Log.d(TAG, "Syncing test created at: " + test.getCreatedAt());
            }
        }

        if (!tests.isEmpty()) {
            List syncedTests =
                    TestRepository.getInstance().sendResults(tests);
            // The whole test buffer is cleared once at least one result is reported as synced, not
            // only when all of them are.
            if (syncedTests != null && !syncedTests.isEmpty()) {
                Log.d(TAG, "SYNC: tests synced: " + syncedTests.size());
                TestRepository.getInstance().clearHistory();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unknown action is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SYNC_TEST_RESPONSES.equals(action)) {
                handleTestResponseSync();
            } else if (ACTION_SYNC_PRODUCT_STARS.equals(action)) {
                handleProductStarSync();
            } else if (ACTION_SYNC_CALENDAR.equals(action)) {
                handleCalendarSync();
            }
        }
    }
}
