/*
 * Singleton facade over a syncer and a local store for tests and their results. The first and main
 * tests are read from the local store. On a miss, if online, the configuration is refreshed and
 * the store is read again. Results are always buffered locally, and a sync is requested only for
 * registered users with a network. Listeners are kept in fields and read when results arrive, so
 * they should be set before a load and cleared when their screen goes away.
 */
package com.dalvofen.periodcalendar.data.test;

import com.dalvofen.periodcalendar.data.config.ConfigManager;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.model.test.Test;
import com.dalvofen.periodcalendar.model.test.TestHistoryBuffer;
import com.dalvofen.periodcalendar.model.test.TestResult;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.service.SyncService;
import com.dalvofen.periodcalendar.util.NetworkUtils;

import java.util.List;

public class TestRepository implements TestCallbacks {

    private static TestRepository instance = null;

    private final TestSyncer syncer;
    private final TestLocalStore store;



    /**
     * Each listener is optional: results for a null listener are silently dropped.
     */
    private TestLoadListener mainTestListener, firstTestListener;
    private AbsorbencyListener absorbencyListener;


    /**
     * Private, so collaborators are supplied only by getInstance.
     */
    private TestRepository(TestSyncer syncer, TestLocalStore store) {
        this.syncer = syncer;
        this.store = store;
    }



    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized TestRepository getInstance() {
        if (instance == null) {
            instance = new TestRepository(new TestSyncer(), new TestLocalStore());
        }
        return instance;
    }

    /**
     * Delegates straight to the syncer and returns its list unchanged.
     */
    public List<TestResult> sendResults(List<TestResult> results) {
        return syncer.sendResults(results);
    }

    public void setAbsorbencyListener(AbsorbencyListener callback) {
        this.absorbencyListener = callback;
    }

    public void setMainTestListener(TestLoadListener listener) {
        this.mainTestListener = listener;
    }

    /**
     * Passes the listener that is current at call time, which is null after
     * clearAbsorbencyListener.
     */
    public void findAbsorbency(TestResult result){ store.findAbsorbency(result, absorbencyListener); }

    /**
     * Looks in the local store first and only goes to the network on a miss. firstTestListener is read
     * when the result arrives, not when the call starts, so a listener set or cleared in between
     * is the one that gets notified.
     */
    public void loadFirstTest(String lang) {
        Test test = store.findFirstTest(lang);

        if (test != null) {
                // A cached test is reported right away, with no network or config call.
                if (firstTestListener != null) firstTestListener.onLoaded(test);
            return;
        }

        if (NetworkUtils.isNetworkAvailable()) {
            // Not cached locally: refresh the configuration and look again
            ConfigManager.getInstance().fetchConfig(new ConfigManager.ConfigListener() {
                @Override
                public void onSuccess() {
                    // Read again after the refresh; a test still missing is reported as a failure.
                    Test test = store.findFirstTest(lang);
                    if (firstTestListener != null){
                        if (test != null) {
                            firstTestListener.onLoaded(test);
                        }else{
                            firstTestListener.onFailure();
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (firstTestListener != null) {
                        firstTestListener.onFailure();
                    }
                }
            });
        }else{
            // Offline with no cached test means failure, with no retry.
            if (firstTestListener != null) firstTestListener.onFailure();
        }
    }

    public void saveTests(List<Test> tests, String lang){
        store.saveTests(tests, lang);
    }


    public void clearAbsorbencyListener(){
        this.absorbencyListener = null;
    }

    /**
     * Same flow as loadFirstTest, but it uses findMainTest and reports to mainTestListener.
     */
    public void loadMainTest(String lang) {
        Test test = store.findMainTest(lang);

        if (test != null) {
            if (mainTestListener != null) mainTestListener.onLoaded(test);
            return;
        }

        if (NetworkUtils.isNetworkAvailable()) {
            // Not cached locally: refresh the configuration and look again
            ConfigManager.getInstance().fetchConfig(new ConfigManager.ConfigListener() {
                @Override
                public void onSuccess() {
                    // The store is read again after the refresh, and a miss still leads to
                    // onFailure.
                    Test test = store.findMainTest(lang);
                    if (mainTestListener != null) {
                        if (test != null) {
                            mainTestListener.onLoaded(test);
                        }else{
                            mainTestListener.onFailure();
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (mainTestListener != null) {
                        mainTestListener.onFailure();
                    }
                }
            });
        }else{
            // Offline with nothing cached reports failure straight away.
            if (mainTestListener != null) mainTestListener.onFailure();
        }
    }

    /**
     * The result is buffered before any network check, so it is kept even offline or for guests.
     * Without both a network and REGISTERED status, no sync is requested here and the result stays
     * in the buffer.
     */
    public void saveResultAndSync(TestResult result) {
        store.saveResultToBuffer(result);

        if (NetworkUtils.isNetworkAvailable() &&
                UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED) {
            SyncService.requestTestResponseSync(false);
        }

    }

    public void setFirstTestListener(TestLoadListener listener) {
        this.firstTestListener = listener;
    }

    public void clearMainTestListener() {
        this.mainTestListener = null;
    }

    public void clearFirstTestListener() {
        this.firstTestListener = null;
    }

    public List<TestHistoryBuffer> getHistory(){
        return store.getHistoryBuffer();
    }

    public void clearHistory(){
        // Email confirmation calls this when the tutorial flag is false, wiping the buffered
        // history before the remote sync.
        store.clearBuffer();
    }

    public void syncFirstTestAsync(){
        syncer.syncFirstTestAsync();
    }
    /**
     * LoginTask calls this from its background thread after a successful calendar sync.
     */
    public void syncFirstTest() { syncer.syncFirstTest();
    }
}
